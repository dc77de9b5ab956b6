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
