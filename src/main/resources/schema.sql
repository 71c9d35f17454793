-- Schema, applied at every start (spring.sql.init): every statement is idempotent.

-- ===== users: admins, roles, app users, sites, notices, logs, feedback =====
CREATE TABLE IF NOT EXISTS db_role (
    id INT PRIMARY KEY AUTO_INCREMENT,
    role_name VARCHAR(64) NOT NULL
);

-- ===== devices: devices, types, commands, power, status, cards, firmware =====

-- ===== orders: orders, prices, payments, refunds, insurance, withdrawals, config =====

-- ===== monthly: monthly cards, annual plans, gifts, settlement, costs =====

-- ===== mall =====
CREATE TABLE IF NOT EXISTS mall_order (
    id INT PRIMARY KEY AUTO_INCREMENT,
    order_status SMALLINT NOT NULL DEFAULT 101,
    add_time DATETIME,
    end_time DATETIME,
    update_time DATETIME,
    deleted TINYINT(1) NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS order_goods (
    id INT PRIMARY KEY AUTO_INCREMENT,
    order_id INT NOT NULL,
    product_id INT,
    number SMALLINT NOT NULL DEFAULT 0,
    deleted TINYINT(1) NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS goods_product (
    id INT PRIMARY KEY AUTO_INCREMENT,
    goods_id INT,
    price DECIMAL(10, 2),
    number INT NOT NULL DEFAULT 0,
    url VARCHAR(255),
    add_time DATETIME,
    update_time DATETIME,
    deleted TINYINT(1) NOT NULL DEFAULT 0
);
