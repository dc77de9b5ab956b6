-- Stand-in for the database server: the facts of its one database (site 1), loaded at start.
-- In MPP mode the server copies these rows to every other site.
INSERT INTO SYS.V$DATABASE(NAME, DB_VERSION, PAGE_SIZE, EXTENT_SIZE) VALUES ('NORROLIX', '0x7000c', 8192, 16);

INSERT INTO SYS.V$DM_INI(PARA_NAME, PARA_VALUE, SESS_VALUE, FILE_VALUE, MIN_VALUE, MAX_VALUE, PARA_TYPE, DESCRIPTION,
	DEFAULT_VALUE, MPP_CHK, SYNC_FLAG, SYNC_LEVEL) VALUES
('CTL_PATH', '/opt/norrolix/data/NORROLIX/norrolix.ctl', '/opt/norrolix/data/NORROLIX/norrolix.ctl',
	'/opt/norrolix/data/NORROLIX/norrolix.ctl', '', '', 'READ ONLY', 'Path of the control file', '', 'N', 'N', 'NONE'),
('SYSTEM_PATH', '/opt/norrolix/data/NORROLIX', '/opt/norrolix/data/NORROLIX', '/opt/norrolix/data/NORROLIX', '', '',
	'READ ONLY', 'Directory of the system data files', '', 'N', 'N', 'NONE'),
('GLOBAL_PAGE_SIZE', '8192', '8192', '8192', '4096', '32768', 'READ ONLY', 'Data page size in bytes', '8192', 'Y', 'N', 'NONE'),
('ENABLE_DCP_MODE', '0', '0', '0', '0', '1', 'READ ONLY', 'Whether the server runs behind a connection proxy', '0', 'N', 'N', 'NONE'),
('PORT_NUM', '5236', '5236', '5236', '1024', '65534', 'IN FILE', 'Listening port of the server', '5236', 'N', 'N', 'NONE'),
('MAX_SESSIONS', '1000', '1000', '1000', '1', '65000', 'IN FILE', 'Maximum number of sessions', '100', 'N', 'N', 'NONE'),
('BUFFER', '1000', '1000', '1000', '8', '1048576', 'IN FILE', 'Size of the data buffer in MB', '100', 'N', 'N', 'NONE'),
('WORKER_THREADS', '16', '16', '16', '1', '64', 'IN FILE', 'Number of worker threads', '16', 'N', 'N', 'NONE'),
('WORK_THRD_STACK_SIZE', '8192', '8192', '8192', '1024', '32768', 'IN FILE', 'Stack size of a worker thread in KB', '8192', 'N', 'N', 'NONE'),
('MEMORY_POOL', '500', '500', '500', '64', '67108864', 'SYS', 'Size of the shared memory pool in MB', '500', 'N', 'N', 'NONE'),
('ENABLE_MONITOR', '1', '1', '1', '0', '2', 'SYS', 'Whether the server collects monitoring data', '1', 'Y', 'N', 'NONE'),
('SVR_LOG', '0', '0', '0', '0', '1', 'SYS', 'Whether the SQL log is written', '0', 'N', 'N', 'NONE'),
('SQL_TRACE_MASK', '1', '1', '1', '', '', 'SYS', 'Kinds of statements the SQL log records', '1', 'N', 'N', 'NONE'),
('SESS_QUERY_TIMEOUT', '0', '0', '0', '0', '86400', 'SESSION', 'Query timeout of a session in seconds', '0', 'N', 'N', 'NONE');

INSERT INTO SYS.V$TABLESPACE(ID, NAME, TYPE$, STATUS$, FILE_NUM, TOTAL_SIZE) VALUES
(0, 'SYSTEM', 1, 0, 1, 2048), (1, 'ROLL', 1, 0, 1, 16384), (3, 'TEMP', 2, 0, 1, 1280), (4, 'MAIN', 1, 0, 1, 16384);
INSERT INTO SYS.V$DATAFILE(GROUP_ID, ID, PATH, TOTAL_SIZE, FREE_SIZE, REAL_FREE_SIZE, MAX_SIZE, PAGES_READ, PAGES_WRITE,
	PAGE_SIZE, READ_REQUEST, WRITE_REQUEST, CREATE_TIME, STATUS$, RW_STATUS, LAST_CKPT_TIME, MODIFY_TIME, MODIFY_TRX) VALUES
(0, 0, '/opt/norrolix/data/NORROLIX/SYSTEM.DBF', 2048, 412, 410, 0, 1830, 240, 8192, 1102, 96,
	TIMESTAMP '2024-05-01 09:12:40', 1, 2, TIMESTAMP '2024-05-02 08:00:00', TIMESTAMP '2024-05-01 09:12:40', 0),
(1, 0, '/opt/norrolix/data/NORROLIX/ROLL.DBF', 16384, 15870, 15870, 0, 310, 2960, 8192, 205, 1410,
	TIMESTAMP '2024-05-01 09:12:40', 1, 2, TIMESTAMP '2024-05-02 08:00:00', TIMESTAMP '2024-05-01 09:12:40', 0),
(3, 0, '/opt/norrolix/data/NORROLIX/TEMP.DBF', 1280, 1250, 1250, 0, 12, 40, 8192, 9, 22,
	TIMESTAMP '2024-05-02 07:58:11', 1, 2, TIMESTAMP '2024-05-02 08:00:00', TIMESTAMP '2024-05-02 07:58:11', 0),
(4, 0, '/opt/norrolix/data/NORROLIX/MAIN.DBF', 16384, 14336, 14330, 16777215, 5210, 3380, 8192, 3012, 1675,
	TIMESTAMP '2024-05-01 09:12:41', 1, 2, TIMESTAMP '2024-05-02 08:00:00', TIMESTAMP '2024-05-01 09:12:41', 0);
INSERT INTO SYS.V$HUGE_TABLESPACE(ID, NAME, PATHNAME) VALUES (32767, 'HMAIN', '/opt/norrolix/data/NORROLIX/HMAIN');

INSERT INTO SYS.V$RLOGFILE(GROUP_ID, FILE_ID, PATH, CLIENT_PATH, CREATE_TIME, RLOG_SIZE) VALUES
(2, 0, '/opt/norrolix/data/NORROLIX/NORROLIX01.log', 'NORROLIX01.log', TIMESTAMP '2024-05-01 09:12:40', 268435456),
(2, 1, '/opt/norrolix/data/NORROLIX/NORROLIX02.log', 'NORROLIX02.log', TIMESTAMP '2024-05-01 09:12:40', 268435456);
INSERT INTO SYS.V$RLOG(CUR_FILE_SIZE, LAST_FILE_SIZE, CKPT_LSN, FILE_LSN, FLUSH_LSN, CUR_LSN, NEXT_SEQ, N_MAGIC, DB_MAGIC,
	FLUSH_PAGES, FLUSHING_PAGES, CUR_FILE, FREE_SPACE, TOTAL_SPACE, CKPT_N_PAGES, ARCH_LSN, CKPT_FLAG) VALUES
(268435456, 268435456, 43250, 43250, 43318, 43318, 1187, 3, 1469216534, 0, 0, 0, 529530880, 536870912, 0, 0, 0);
INSERT INTO SYS.V$RLOGBUF(BEGIN_LSN, END_LSN, TOTAL_PAGE, FIXED_PAGES) VALUES (43250, 43318, 1024, 12), (0, 0, 1024, 0);

INSERT INTO SYS.V$SQL_NODE_NAME(TYPE$, NAME, DESC_CONTENT) VALUES
(100, 'DLCK', 'dictionary lock'), (101, 'CSCN', 'cluster index scan'), (102, 'SSCN', 'secondary index scan'),
(103, 'SSEK', 'secondary index seek'), (104, 'BLKUP', 'lookup by row id'), (110, 'PRJT', 'projection'),
(111, 'SLCT', 'selection by a condition'), (112, 'NSET', 'result set collection'), (120, 'HAGR', 'hash grouping'),
(121, 'SORT', 'sort'), (130, 'HASH JOIN', 'hash join'), (131, 'NEST LOOP', 'nested loop join'),
(140, 'INS', 'insert'), (141, 'UPD', 'update'), (142, 'DEL', 'delete');

-- DatabaseDao, DbEventDao: the in-memory database was created, started and opened once, when the stand-in started
-- (its first session); it archives no redo, is open (4) as a normal database (role 0) without a size limit (0),
-- and its size is that of its data files, in pages. The wait events the server counted since; no DB links and,
-- DCP mode being off, no DCP pools or instances.
UPDATE SYS.V$DATABASE D SET (CREATE_TIME, LAST_STARTUP_TIME, LAST_CKPT_TIME) =
	(SELECT T, T, T FROM (SELECT CAST(MIN(SESSION_START) AS TIMESTAMP(0)) T FROM INFORMATION_SCHEMA.SESSIONS)),
	ARCH_MODE = 'N', STATUS$ = 4, ROLE$ = 0, MAX_SIZE = 0, OPEN_COUNT = 1, STARTUP_COUNT = 1,
	TOTAL_SIZE = (SELECT SUM(F.TOTAL_SIZE) FROM SYS.V$DATAFILE F WHERE SF_GET_EP_SEQNO(F.ROWID) = SF_GET_EP_SEQNO(D.ROWID));
INSERT INTO SYS.SYSTEM_EVENT$(EVENT_ID, EVENT_NAME, EVENT_CLASS, TOTAL_WAITS, TIME_WAITED) VALUES
(1, 'data page read', 'User I/O', 1830, 2196), (2, 'data page multi read', 'User I/O', 214, 707),
(3, 'data page write', 'System I/O', 240, 312), (4, 'redo log flush', 'Commit', 96, 85),
(5, 'latch wait', 'Concurrency', 12, 3), (6, 'lock wait', 'Concurrency', 0, 0);

-- BufferDao, CacheDao, DbCacheDao, RlogPkgDao: the buffer pools (NORMAL holds the BUFFER parameter's 1000 MB) with
-- their reads since the start; the SQL cache pool's size, and a query the server ran at start whose result set it
-- keeps (item id = its plan's + 2^33); the dictionary objects it loaded at start; the last redo log packages it wrote
-- (up to the FLUSH_LSN and before the NEXT_SEQ of V$RLOG).
INSERT INTO SYS.V$BUFFERPOOL(ID, NAME, PAGE_SIZE, N_PAGES, N_FIXED, FREE, N_DIRTY, N_CLEAR, TOTAL_SIZE, N_LOGIC_READS,
	N_DISCARD, N_PHY_READS) VALUES
(0, 'NORMAL', 8192, 128000, 23, 118734, 57, 9209, 1000, 2480156, 0, 9266),
(1, 'KEEP', 8192, 1024, 0, 1000, 0, 24, 8, 3120, 0, 24),
(2, 'RECYCLE', 8192, 8192, 0, 8032, 0, 160, 64, 1840, 0, 160),
(3, 'FAST', 8192, 12800, 0, 12160, 0, 640, 100, 96512, 0, 640),
(4, 'ROLL', 8192, 8192, 2, 7411, 38, 743, 64, 40213, 0, 712);
UPDATE SYS.V$BUFFERPOOL SET RAT_HIT = ROUND(1 - CAST(N_PHY_READS AS DOUBLE) / N_LOGIC_READS, 4);

INSERT INTO SYS.V$DM_INI(PARA_NAME, PARA_VALUE, SESS_VALUE, FILE_VALUE, MIN_VALUE, MAX_VALUE, PARA_TYPE, DESCRIPTION,
	DEFAULT_VALUE, MPP_CHK, SYNC_FLAG, SYNC_LEVEL) VALUES
('CACHE_POOL_SIZE', '100', '100', '100', '1', '67108864', 'SYS', 'Size of the SQL cache pool in MB', '100', 'N', 'N', 'NONE');
SELECT PARA_NAME, PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_TYPE = 'READ ONLY';
INSERT INTO SYS.V$CACHERS(ITEM_ID, PLAN_ID, ROW_COUNT, RS_SIZE) SELECT ORA_HASH(Q) + 8589934592, ORA_HASH(Q), COUNT(*),
	SUM(OCTET_LENGTH(PARA_NAME) + OCTET_LENGTH(PARA_VALUE))
	FROM (VALUES 'SELECT PARA_NAME, PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_TYPE = ''READ ONLY''') V(Q), SYS.V$DM_INI
	WHERE PARA_TYPE = 'READ ONLY' GROUP BY Q;

INSERT INTO SYS.V$DB_OBJECT_CACHE(OBJ_ID, OBJ_NAME, OBJ_TYPE, SCH_ID, N_REFERENCE, IN_USE, LOAD_TIME)
	SELECT 1000 + ROW_NUMBER() OVER (ORDER BY TABLE_NAME), TABLE_NAME,
	CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END, 1, 0, 'N', LOCALTIMESTAMP
	FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'SYS' AND TABLE_NAME IN
	('V$DATABASE', 'V$INSTANCE', 'V$DM_INI', 'V$TABLESPACE', 'V$DATAFILE', 'V$RLOGFILE', 'V$RLOG', 'V$USERS');
INSERT INTO SYS.V$DB_CACHE(ADDR, POOL_ID, TOTAL_SIZE, USED_SIZE, N_OBJECTS, N_SIZE_DISCARD, N_LRU_DISCARD, N_DDL_DISCARD)
	SELECT '0x7f3e5c0a8040', 0, 5242880, COUNT(*) * 3072, COUNT(*), 0, 0, 0 FROM SYS.V$DB_OBJECT_CACHE;

INSERT INTO SYS.V$RLOG_PKG(SEQ_NO, DB_MAGIC, MIN_LSN, MAX_LSN, PKG_LEN, DATA_LEN, ENCRYPT_FLAG, COMPRESS_FLAG) VALUES
(1183, 1469216534, 43251, 43270, 10240, 10176, 'N', 'N'), (1184, 1469216534, 43271, 43290, 10752, 10688, 'N', 'N'),
(1185, 1469216534, 43291, 43305, 8192, 8128, 'N', 'N'), (1186, 1469216534, 43306, 43318, 7168, 7104, 'N', 'N');

-- TransactionDao, OtherDao: nothing to purge, no capture running.
INSERT INTO SYS.V$PURGE(OBJ_NUM, IS_RUNNING, PURG_FOR_TS) VALUES (0, 'N', 0);
INSERT INTO SYS.CAPTURE$(CAPTURE_FILE, END_TIME) VALUES (NULL, NULL);

-- PerformanceTuningDao: the stored statistics (the reads add up to the buffer pools', the writes to the data files'
-- write requests, the redo bytes to what V$RLOG uses), and the sizes in MB of the KEEP, RECYCLE and ROLL pools as
-- parameters of those names (the NORMAL pool's is BUFFER).
INSERT INTO SYS.SYSSTAT$(STATID, CLASSID, NAME, STAT_VAL, UNIT, DESCRIPTION) VALUES
(701, 7, 'logic read count', 2621841, 'count', 'Pages read from the buffer pools'),
(702, 7, 'physical read count', 10802, 'count', 'Pages read from the data files'),
(703, 7, 'physical multi read count', 1130, 'count', 'Reads of several pages at once from the data files'),
(704, 7, 'physical write count', 3203, 'count', 'Writes to the data files'),
(501, 5, 'log write bytes', 7340032, 'bytes', 'Bytes written to the redo log files'),
(901, 9, 'bytes received from client', 18243071, 'bytes', 'Bytes received from the clients'),
(902, 9, 'bytes sent to client', 96530218, 'bytes', 'Bytes sent to the clients');
INSERT INTO SYS.V$DM_INI(PARA_NAME, PARA_VALUE, SESS_VALUE, FILE_VALUE, MIN_VALUE, MAX_VALUE, PARA_TYPE, DESCRIPTION,
	DEFAULT_VALUE, MPP_CHK, SYNC_FLAG, SYNC_LEVEL) VALUES
('KEEP', '8', '8', '8', '8', '1048576', 'IN FILE', 'Size of the KEEP buffer pool in MB', '8', 'N', 'N', 'NONE'),
('RECYCLE', '64', '64', '64', '8', '1048576', 'IN FILE', 'Size of the RECYCLE buffer pool in MB', '64', 'N', 'N', 'NONE'),
('ROLL', '64', '64', '64', '8', '1048576', 'IN FILE', 'Size of the ROLL buffer pool in MB', '64', 'N', 'N', 'NONE');

-- SqlDao, OtherDao: the plan node H2 uses for a primary key seek; the result sets the server returned ahead of the
-- end of their statements (times in ms).
INSERT INTO SYS.V$SQL_NODE_NAME(TYPE$, NAME, DESC_CONTENT) VALUES (105, 'CSEK', 'cluster index seek');
INSERT INTO SYS.V$PRE_RETURN_HISTORY(SEQ_NO, TRX_ID, SQL_TEXT, START_TIME, SESS_ID, RETURN_ROWS, TIME_USED) VALUES
(1, 0, 'SELECT * FROM SYS.V$DM_INI', TIMESTAMP '2024-05-02 08:01:12', 1, 100, 12),
(2, 0, 'SELECT NAME, TOTAL_SIZE FROM SYS.V$DATAFILE ORDER BY TOTAL_SIZE DESC', TIMESTAMP '2024-05-02 08:03:40', 1, 4, 3);
