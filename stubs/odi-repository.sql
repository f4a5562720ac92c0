-- Stand-in data: lays down, in PostgreSQL, a repository as an earlier release left it, and the empty
-- schema version registry. Run it as the DBA (a superuser) in the database of the runs; it can be run
-- again to start over. The master's owner (odi_master) must exist; the work repositories' owners are
-- created here with the passwords of the connections that the master holds for them.
--   odi_master: the master repository at 04.03.02.04, its supervisor, and two work repositories whose
--               URLs stand in SNP_MTXT_PART (in two parts) and in SNP_MTXT; SNP_CONNECT.JAVA_URL keeps
--               only the first part
--   odi_work1:  the design work repository WORKREP1, with knowledge modules
--   odi_work2:  the runtime work repository WORKREP2
-- SNP_CONNECT.PASS, SNP_USER, SNP_REM_REP.REP_TYPE, SNP_LOC_REPW, SNP_PROJECT and SNP_KM are the stand-in
-- repository SDK's own.
DROP SCHEMA IF EXISTS odi_master CASCADE;
DROP SCHEMA IF EXISTS odi_work1 CASCADE;
DROP SCHEMA IF EXISTS odi_work2 CASCADE;
DROP TABLE IF EXISTS public.SCHEMA_VERSION_REGISTRY;

CREATE TABLE public.SCHEMA_VERSION_REGISTRY (COMP_ID VARCHAR(100), COMP_NAME VARCHAR(255), MRC_NAME VARCHAR(255),
    MR_NAME VARCHAR(255), MR_TYPE VARCHAR(100), OWNER VARCHAR(255), VERSION VARCHAR(30), STATUS VARCHAR(20),
    UPGRADED CHAR(1) DEFAULT 'N', PRIMARY KEY (MRC_NAME, COMP_ID));

CREATE SCHEMA odi_master AUTHORIZATION odi_master;
CREATE TABLE odi_master.SNP_LOC_REP (REP_NAME VARCHAR(35), REP_VERSION VARCHAR(11));
CREATE TABLE odi_master.SNP_CONNECT (I_CONNECT NUMERIC(10) PRIMARY KEY, USER_NAME VARCHAR(400),
    JAVA_DRIVER VARCHAR(250), JAVA_URL VARCHAR(250), I_TXT_JAVA_URL NUMERIC(10), PASS VARCHAR(250));
CREATE TABLE odi_master.SNP_REM_REP (REP_NAME VARCHAR(35), I_CONNECT NUMERIC(10), REP_TYPE CHAR(1));
CREATE TABLE odi_master.SNP_MTXT (I_TXT NUMERIC(10) PRIMARY KEY, FULL_TXT TEXT);
CREATE TABLE odi_master.SNP_MTXT_PART (I_TXT NUMERIC(10), TXT_ORD NUMERIC(10), TXT VARCHAR(250));
CREATE TABLE odi_master.SNP_USER (USER_NAME VARCHAR(35), PASS VARCHAR(250), IS_SUPERVISOR CHAR(1));

INSERT INTO odi_master.SNP_LOC_REP VALUES ('MASTER', '04.03.02.04');
INSERT INTO odi_master.SNP_CONNECT VALUES
    (0, 'odi_master', 'org.postgresql.Driver', 'jdbc:postgresql://localhost:5432/odi', NULL, NULL),
    (1, 'odi_work1', 'org.postgresql.Driver', 'jdbc:postgresql://localhost:5432/odi', 1, 'Work1-Pass'),
    (2, 'odi_work2', 'org.postgresql.Driver', 'jdbc:postgresql://localhost:5432/odi', 2, 'Work2-Pass');
INSERT INTO odi_master.SNP_MTXT VALUES
    (1, 'jdbc:postgresql://localhost:5432/odi?currentSchema=odi_work1'),
    (2, 'jdbc:postgresql://localhost:5432/odi?currentSchema=odi_work2');
INSERT INTO odi_master.SNP_MTXT_PART VALUES
    (1, 2, '?currentSchema=odi_work1'), (1, 1, 'jdbc:postgresql://localhost:5432/odi'),
    (2, 1, 'jdbc:postgresql://localhost:5432/odi'), (2, 2, '?currentSchema=odi_work2');
INSERT INTO odi_master.SNP_REM_REP VALUES ('WORKREP1', 1, 'D'), ('WORKREP2', 2, 'R');
INSERT INTO odi_master.SNP_USER VALUES ('SUPERVISOR', 'Supervisor-Pass', '1'), ('DEVELOPER', 'Developer-Pass', '0');
GRANT ALL ON ALL TABLES IN SCHEMA odi_master TO odi_master;

DO $$
DECLARE
    work RECORD;
BEGIN
    FOR work IN SELECT USER_NAME, PASS FROM odi_master.SNP_CONNECT WHERE I_CONNECT > 0 LOOP
        IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = work.USER_NAME) THEN
            EXECUTE format('CREATE ROLE %I LOGIN', work.USER_NAME);
        END IF;
        EXECUTE format('ALTER ROLE %I PASSWORD %L', work.USER_NAME, work.PASS);
    END LOOP;
END $$;

CREATE SCHEMA odi_work1 AUTHORIZATION odi_work1;
CREATE TABLE odi_work1.SNP_LOC_REPW (REP_NAME VARCHAR(35), REP_VERSION VARCHAR(11));
CREATE TABLE odi_work1.SNP_PROJECT (I_PROJECT NUMERIC(10) PRIMARY KEY, PROJECT_NAME VARCHAR(400));
CREATE TABLE odi_work1.SNP_KM (I_KM NUMERIC(10) PRIMARY KEY, I_PROJECT NUMERIC(10), KM_NAME VARCHAR(400), KM_TXT TEXT);
INSERT INTO odi_work1.SNP_LOC_REPW VALUES ('WORKREP1', '04.03.02.04');
INSERT INTO odi_work1.SNP_PROJECT VALUES (1, 'DEMO'), (2, 'SALES');
INSERT INTO odi_work1.SNP_KM VALUES
    (1, NULL, 'LKM File to Oracle (SQLLDR)', '<KnowledgeModule name="LKM File to Oracle (SQLLDR)" release="previous"/>'),
    (2, 1, 'IKM SQL to Teradata (TTU)', '<KnowledgeModule name="IKM SQL to Teradata (TTU)" release="previous"/>'),
    (3, 2, 'LKM File to Sybase IQ (LOAD TABLE)', '<KnowledgeModule name="LKM File to Sybase IQ (LOAD TABLE)" release="previous"/>'),
    (4, 1, 'IKM SQL Control Append', '<KnowledgeModule name="IKM SQL Control Append" release="previous"/>');
GRANT ALL ON ALL TABLES IN SCHEMA odi_work1 TO odi_work1;

CREATE SCHEMA odi_work2 AUTHORIZATION odi_work2;
CREATE TABLE odi_work2.SNP_LOC_REPW (LIKE odi_work1.SNP_LOC_REPW);
CREATE TABLE odi_work2.SNP_PROJECT (LIKE odi_work1.SNP_PROJECT INCLUDING ALL);
CREATE TABLE odi_work2.SNP_KM (LIKE odi_work1.SNP_KM INCLUDING ALL);
INSERT INTO odi_work2.SNP_LOC_REPW VALUES ('WORKREP2', '04.03.02.04');
GRANT ALL ON ALL TABLES IN SCHEMA odi_work2 TO odi_work2;
