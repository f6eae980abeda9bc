-- What the entities cannot create: run once after the session factory is built.
CREATE CONSTANT IF NOT EXISTS FNCFHASTA VALUE TIMESTAMP '2999-12-31 00:00:00';
-- the customer account's person, read by native SQL only (InsertCpersonBillingFinanced)
CREATE TABLE IF NOT EXISTS TCUENTASPERSONAID (CCUENTA VARCHAR(30) PRIMARY KEY, CPERSONA NUMBER(10,0));
-- rules kept as data (RuleHelper): when VARIABLE lies in [DESDE, HASTA], the rule answers RESULTADO = VALOR
CREATE TABLE IF NOT EXISTS TREGLASRANGOS (CREGLA NUMBER(10,0), VARIABLE VARCHAR(30), DESDE NUMBER, HASTA NUMBER, RESULTADO VARCHAR(30), VALOR VARCHAR(100));
-- the cellars (warehouses) of a company, read by native SQL only (ItemsHelper.obtainDescriptionCellar)
CREATE TABLE IF NOT EXISTS TBODEGAS (CPERSONA_COMPANIA NUMBER(10,0), CBODEGA VARCHAR(10), FHASTA TIMESTAMP, DESCRIPCION VARCHAR(100));
-- the last electronic-voucher id given per voucher type (ElectronicVoucherSequenceGenerator)
CREATE TABLE IF NOT EXISTS TSECUENCIACODIGOSFE (CODDOC VARCHAR(2) PRIMARY KEY, SECUENCIA NUMBER(19,0));
