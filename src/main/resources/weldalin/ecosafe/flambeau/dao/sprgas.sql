insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (1, 'Метан', 'CH4', 16.043, 1, 0.6682, 0, 0, 74.87, 25.13, 0, 0, 0, 1, 4);
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (5, 'Бутан', 'C4H10', 58.123, 0, 2.4163, 0, 0, 82.66, 17.34, 0, 0, 0, 4, 10);
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (6, 'Пентан', 'C5H12', 72.150, 0, 2.9993, 0, 0, 83.24, 16.76, 0, 0, 0, 5, 12);
