insert into FLAMBEAU_KF (YEAR_, KF, KR, KIS) values (2014, 25, 120, 25);
insert into FLAMBEAU_KF (YEAR_, KF, KR, KIS) values (2020, 25, 120, 100);
