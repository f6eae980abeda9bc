-- What the entities cannot create: run once after the session factory is built.
CREATE CONSTANT IF NOT EXISTS FNCFHASTA VALUE TIMESTAMP '2999-12-31 00:00:00';
-- the customer account's person, read by native SQL only (InsertCpersonBillingFinanced)
CREATE TABLE IF NOT EXISTS TCUENTASPERSONAID (CCUENTA VARCHAR(30) PRIMARY KEY, CPERSONA NUMBER(10,0));
-- rules kept as data (RuleHelper): when VARIABLE lies in [DESDE, HASTA], the rule answers RESULTADO = VALOR
CREATE TABLE IF NOT EXISTS TREGLASRANGOS (CREGLA NUMBER(10,0), VARIABLE VARCHAR(30), DESDE NUMBER, HASTA NUMBER, RESULTADO VARCHAR(30), VALOR VARCHAR(100));
-- item (rubro) of a transaction by condition and branch, read by native SQL only (ItemsHelper.getListRubrosCondition)
CREATE TABLE IF NOT EXISTS TRUBROSCRITERIOS (CPERSONA_COMPANIA NUMBER(10,0), CSUBSISTEMA VARCHAR(2), CTRANSACCION VARCHAR(4), CONDICION VARCHAR(30), CSUCURSAL NUMBER(10,0), RUBRO NUMBER(5,0));
-- transaction descriptions and batched messages, read by native SQL only (UploadStateAccountantAccount)
CREATE TABLE IF NOT EXISTS TSUBSISTEMATRANSACCIONES (CSUBSISTEMA VARCHAR(2), CTRANSACCION VARCHAR(4), FHASTA TIMESTAMP, DESCRIPCION VARCHAR(100));
CREATE TABLE IF NOT EXISTS TLOTEMENSAJESDETALLE (NUMEROMENSAJE VARCHAR(30), NUMEROLOTE NUMBER(10,0), FECHALOTE DATE);
-- Oracle's date minus date is a number of days; on H2 it is an interval: DAYS(date - date) gives the days (AveragesBillConsultation)
CREATE ALIAS IF NOT EXISTS DAYS FOR "com.torravio.common.conectivity.IntervalDays.days";
