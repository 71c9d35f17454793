-- Seed data, applied at every start after schema.sql: INSERT IGNORE only.

-- ===== users =====
INSERT IGNORE INTO db_role (id, role_name) VALUES (1, '平台'), (3, '一级代理商'), (4, '二级代理商'), (5, '三级代理商');

-- ===== devices =====

-- ===== orders =====

-- ===== monthly =====

-- ===== mall =====
