-- Seed data, applied at every start after schema.sql: INSERT IGNORE only.

-- ===== users =====
INSERT IGNORE INTO db_role (id, role_name) VALUES (1, '平台'), (3, '一级代理商'), (4, '二级代理商'), (5, '三级代理商');
-- platform admin: phone 13800000000, password 123456 (admin_password = md5(admin_name + password))
INSERT IGNORE INTO db_admin_user (id, admin_name, admin_fullname, admin_phone, admin_password, role_id, organ_id, interest_rate)
VALUES (1, 'admin', '平台管理员', '13800000000', 'a66abb5684c45962d887564f08346e8d', 1, 1, 1);

-- ===== devices =====
-- device codes issued today (downLoadDeviceCodes counts on from it; RecoveryDeviceCount resets it daily)
INSERT IGNORE INTO t_sharing_config (config_key, config_value) VALUES ('DAY_NUMBER', '0');

-- ===== orders =====
-- MIN_BALANCE: a metered order stops when the balance left would be at or below it (CloseOrderTask);
-- CHARGING_START_BALANCE: least balance to start a metered ("03") order; DRAW_ORDER_NUMBER: every N-th order
-- on a device is a draw order when its site has no draw number; MINI_APPID / MCH_ID / CERT_SERIAL_NO: WeChat Pay
-- merchant transfer (withdrawals; the stand-in answers).
INSERT IGNORE INTO t_sharing_config (config_key, config_value) VALUES
    ('MIN_BALANCE', '0.5'), ('CHARGING_START_BALANCE', '1'), ('DRAW_ORDER_NUMBER', '100'),
    ('MINI_APPID', 'stub-appid'), ('MCH_ID', 'stub-mchid'), ('CERT_SERIAL_NO', 'stub-serial');
-- admin id 2: the platform account the code names (withdrawals are paid from it, order refunds debit its share)
INSERT IGNORE INTO db_admin_user (id, admin_name, admin_fullname, role_id, organ_id, interest_rate)
VALUES (2, 'platform', '平台账户', 1, 1, 1);

-- ===== monthly =====
INSERT IGNORE INTO t_sharing_config (config_key, config_value) VALUES ('BUY_MONTH_HOUR', '30');
