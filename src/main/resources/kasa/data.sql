INSERT INTO pokladnik VALUES ('admin', 'Správca', 'PREDAJ,UZAV_X,UZAV_DZ'), ('pokladnik', 'Pokladník', 'PREDAJ');
INSERT INTO tovar VALUES ('MOB05', 'Dobitie 5 €', '8588000000051', 'MOB'), ('MOB10', 'Dobitie 10 €', '8588000000105', 'MOB'),
  ('MOB20', 'Dobitie 20 €', '8588000000204', 'MOB'), ('MOB50', 'Dobitie 50 €', '8588000000501', 'MOB'),
  ('CHLIEB', 'Chlieb', '8588000000990', 'PEC');
INSERT INTO cennik VALUES ('MOB05', 'MO', DATE '2020-01-01', 5.00, 0), ('MOB10', 'MO', DATE '2020-01-01', 10.00, 0),
  ('MOB20', 'MO', DATE '2020-01-01', 20.00, 0), ('CHLIEB', 'MO', DATE '2020-01-01', 1.20, 19);
