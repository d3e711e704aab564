-- Метеорологические характеристики по умолчанию для регионов (DEFMETEO): коэффициент
-- стратификации A, средняя максимальная температура самого жаркого месяца и средняя
-- температура самого холодного месяца, зона UTM, скорость ветра U*, повторяемость (%) ветров
-- восьми румбов (С, СВ, В, ЮВ, Ю, ЮЗ, З, СЗ). Регион подбирается по началу кода;
-- пустой код - значения для прочих регионов.
UPDATE OR INSERT INTO DEFMETEO (REGION, KFSTR, TEMPMAX, TEMPMIN, UTMZONE, WINDSPEED, WINDN, WINDNE, WINDE, WINDSE, WINDS, WINDSW, WINDW, WINDNW) VALUES ('', 160, 25.0, -10.0, 37, 7.00, 12, 8, 9, 12, 15, 17, 16, 11) MATCHING (REGION);
UPDATE OR INSERT INTO DEFMETEO (REGION, KFSTR, TEMPMAX, TEMPMIN, UTMZONE, WINDSPEED, WINDN, WINDNE, WINDE, WINDSE, WINDS, WINDSW, WINDW, WINDNW) VALUES ('45', 140, 23.6, -9.3, 41, 7.00, 12, 8, 9, 12, 15, 17, 16, 11) MATCHING (REGION);
UPDATE OR INSERT INTO DEFMETEO (REGION, KFSTR, TEMPMAX, TEMPMIN, UTMZONE, WINDSPEED, WINDN, WINDNE, WINDE, WINDSE, WINDS, WINDSW, WINDW, WINDNW) VALUES ('46', 140, 23.6, -9.3, 37, 7.00, 12, 8, 9, 12, 15, 17, 16, 11) MATCHING (REGION);
UPDATE OR INSERT INTO DEFMETEO (REGION, KFSTR, TEMPMAX, TEMPMIN, UTMZONE, WINDSPEED, WINDN, WINDNE, WINDE, WINDSE, WINDS, WINDSW, WINDW, WINDNW) VALUES ('40', 160, 22.0, -7.8, 36, 6.00, 9, 6, 8, 12, 14, 19, 20, 12) MATCHING (REGION);
COMMIT;
