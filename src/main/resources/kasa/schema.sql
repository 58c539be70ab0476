CREATE TABLE IF NOT EXISTS pokladnik (login VARCHAR(20) PRIMARY KEY, meno VARCHAR(60), prava VARCHAR(200));
CREATE TABLE IF NOT EXISTS tovar (kod VARCHAR(20) PRIMARY KEY, nazov VARCHAR(60), ean VARCHAR(20), tovskup VARCHAR(10));
CREATE TABLE IF NOT EXISTS cennik (kod VARCHAR(20), censkup VARCHAR(10), platnostod DATE, cenasdph DECIMAL(12,2),
  sadzbadph DECIMAL(5,2), PRIMARY KEY (kod, censkup, platnostod));
CREATE TABLE IF NOT EXISTS pckasadokh (xx VARCHAR(32) PRIMARY KEY, cdok INT, typdokladu CHAR(1), datum TIMESTAMP,
  datumuct DATE, pokladnik VARCHAR(20), sklad VARCHAR(10), censkup VARCHAR(10), suma DECIMAL(12,2),
  poznamka VARCHAR(1000), vystup VARCHAR(20), fiskcislo VARCHAR(40), fiskid VARCHAR(80));
CREATE TABLE IF NOT EXISTS pckasadoki (dokh_xx VARCHAR(32), poradie INT, kod VARCHAR(20), nazov VARCHAR(60),
  mnozstvo DECIMAL(12,3), cena DECIMAL(12,2), sadzbadph DECIMAL(5,2), suma DECIMAL(12,2), vyrcislo VARCHAR(60),
  PRIMARY KEY (dokh_xx, poradie));
CREATE TABLE IF NOT EXISTS pckasadokp (dokh_xx VARCHAR(32), poradie INT, typ CHAR(1), suma DECIMAL(12,2),
  prijate DECIMAL(12,2), popis VARCHAR(200), PRIMARY KEY (dokh_xx, poradie));
CREATE TABLE IF NOT EXISTS terminaldoc (xx VARCHAR(32) PRIMARY KEY, datum TIMESTAMP, obsah VARCHAR(4000));
