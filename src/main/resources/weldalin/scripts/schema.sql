-- The tables that the jobs use and that no DAO creates itself (createIfNotExists).
-- Run with isql-fb on a database made with DEFAULT CHARACTER SET WIN1251 (see README).

-- part: start
-- end part: start

-- part: reports
-- end part: reports

-- part: natureuser
-- end part: natureuser

-- part: map
-- end part: map

-- part: inventory
-- end part: inventory

-- part: methodics
-- end part: methodics

-- part: png
-- end part: png

-- part: payment
-- end part: payment

-- part: f2tp
-- end part: f2tp

-- part: hotbedgas
-- end part: hotbedgas

-- part: flambeau
-- end part: flambeau

-- part: firesafety
-- end part: firesafety

COMMIT;
