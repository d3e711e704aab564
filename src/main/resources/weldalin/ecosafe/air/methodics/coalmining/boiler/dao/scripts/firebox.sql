-- Типы топок котлов (коды 1-6 используются в расчете бенз(а)пирена)
UPDATE OR INSERT INTO FIREBOX (CODE, NAME) VALUES (1, 'Топки с неподвижной решеткой и ручным забросом топлива');
UPDATE OR INSERT INTO FIREBOX (CODE, NAME) VALUES (2, 'Топки с пневмомеханическими забрасывателями и неподвижной решеткой');
UPDATE OR INSERT INTO FIREBOX (CODE, NAME) VALUES (3, 'Топки с цепной решеткой прямого хода');
COMMIT;
