-- Schema, applied at every start (spring.sql.init): every statement is idempotent.

-- ===== users: admins, roles, app users, sites, notices, logs, feedback =====
CREATE TABLE IF NOT EXISTS db_role (
    id INT PRIMARY KEY AUTO_INCREMENT,
    role_name VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS db_admin_user (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_name VARCHAR(64) NOT NULL UNIQUE,
    admin_fullname VARCHAR(64) NOT NULL DEFAULT '',
    admin_phone VARCHAR(32) UNIQUE,
    admin_password VARCHAR(64),
    role_id INT,
    organ_id INT,
    parent_id INT,
    interest_rate FLOAT,
    open_id VARCHAR(64) UNIQUE,
    balance_amount DECIMAL(12, 2) NOT NULL DEFAULT 0,
    total_amount DECIMAL(12, 2) NOT NULL DEFAULT 0,
    freeze_status INT NOT NULL DEFAULT 0,
    wx_app_id VARCHAR(64),
    distribute_mode INT NOT NULL DEFAULT 1,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_app_user (
    id INT PRIMARY KEY AUTO_INCREMENT,
    user_name VARCHAR(64),
    phone_number VARCHAR(32),
    head_img VARCHAR(255),
    wx_open_id VARCHAR(64),
    zfb_auth_code VARCHAR(64),
    user_platform INT NOT NULL DEFAULT 1,
    status INT NOT NULL DEFAULT 0,
    is_delete INT NOT NULL DEFAULT 0,
    cash DOUBLE NOT NULL DEFAULT 0,
    give_money DOUBLE NOT NULL DEFAULT 0,
    reality_pay_money DOUBLE NOT NULL DEFAULT 0,
    charging_power INT,
    network_dot_ids VARCHAR(255),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_network_dot (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_id INT,
    network_name VARCHAR(128),
    network_province VARCHAR(64),
    network_address VARCHAR(255),
    network_longitude VARCHAR(32),
    network_latitude VARCHAR(32),
    has_month_card INT NOT NULL DEFAULT 0,
    monthly_content_ids VARCHAR(255),
    annual_plan_id INT,
    draw_number INT,
    minimum_price DOUBLE,
    discount_recharge_id INT,
    electric_price DOUBLE,
    electric_fee_type INT,
    service_fee_type INT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS db_log (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_name VARCHAR(64),
    operation VARCHAR(255),
    method VARCHAR(255),
    params TEXT,
    ip VARCHAR(64),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_notice (
    id INT PRIMARY KEY AUTO_INCREMENT,
    type INT,
    network_dot_id INT,
    title VARCHAR(255),
    content TEXT,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_device_feeback (
    id INT PRIMARY KEY AUTO_INCREMENT,
    user_id INT,
    reserved_phone VARCHAR(32),
    device_code VARCHAR(32),
    port INT,
    feeback_content VARCHAR(512),
    status INT NOT NULL DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_give_money_record (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_id INT,
    user_id INT,
    money DECIMAL(12, 2) NOT NULL DEFAULT 0,
    create_time DATETIME
);

-- ===== devices: devices, types, commands, power, status, cards, firmware =====
CREATE TABLE IF NOT EXISTS t_device (
    id INT PRIMARY KEY AUTO_INCREMENT,
    device_code VARCHAR(32) NOT NULL UNIQUE,
    device_imei VARCHAR(32),
    network_dot_id INT,
    device_type_id VARCHAR(8),
    first_agent_id INT,
    second_agent_id INT,
    third_agent_id INT,
    device_version VARCHAR(32),
    device_signal VARCHAR(8),
    device_temperature VARCHAR(8),
    device_total_power VARCHAR(16),
    device_electricity DOUBLE,
    device_status INT NOT NULL DEFAULT 0,
    device_heartbeat_time INT,
    device_charge_pattern INT DEFAULT 0,
    real_time_charging INT DEFAULT 0,
    wait_time INT,
    power_lower INT,
    power_upper INT,
    total_power_upper INT,
    high_power_upper INT,
    high_power_lower INT,
    low_temperature DOUBLE,
    high_temperature DOUBLE,
    warning_temperature DOUBLE,
    trickle_time INT,
    port1 INT NOT NULL DEFAULT 0,
    port2 INT NOT NULL DEFAULT 0,
    port3 INT NOT NULL DEFAULT 0,
    port4 INT NOT NULL DEFAULT 0,
    port5 INT NOT NULL DEFAULT 0,
    port6 INT NOT NULL DEFAULT 0,
    port7 INT NOT NULL DEFAULT 0,
    port8 INT NOT NULL DEFAULT 0,
    port9 INT NOT NULL DEFAULT 0,
    port10 INT NOT NULL DEFAULT 0,
    port11 INT NOT NULL DEFAULT 0,
    port12 INT NOT NULL DEFAULT 0,
    port13 INT NOT NULL DEFAULT 0,
    port14 INT NOT NULL DEFAULT 0,
    port15 INT NOT NULL DEFAULT 0,
    port16 INT NOT NULL DEFAULT 0,
    port17 INT NOT NULL DEFAULT 0,
    port18 INT NOT NULL DEFAULT 0,
    port19 INT NOT NULL DEFAULT 0,
    port20 INT NOT NULL DEFAULT 0,
    activate_status INT,
    create_time DATETIME,
    activate_time DATETIME,
    device_price_id INT NOT NULL DEFAULT 0,
    is_delete INT NOT NULL DEFAULT 0,
    port_count INT,
    voice_enable INT NOT NULL DEFAULT 1,
    operation_state INT,
    has_month_card INT NOT NULL DEFAULT 0,
    has_annual_card INT NOT NULL DEFAULT 0,
    is_refund INT NOT NULL DEFAULT 1,
    minimum_price DOUBLE,
    sim_nu VARCHAR(32),
    sim_own INT,
    sim_activate_time DATETIME,
    is_full_stop INT NOT NULL DEFAULT 0,
    region VARCHAR(64),
    is_electricity_charge INT NOT NULL DEFAULT 0,
    allocation_status INT NOT NULL DEFAULT 0,
    longitude VARCHAR(32),
    latitude VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS t_device_type (
    device_type_id INT PRIMARY KEY AUTO_INCREMENT,
    device_type_name VARCHAR(64),
    port_count INT,
    device_cat INT,
    is_delete INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS t_power_record (
    id INT PRIMARY KEY AUTO_INCREMENT,
    device_code VARCHAR(32),
    prot VARCHAR(4),
    power VARCHAR(8),
    sy_time VARCHAR(16),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    INDEX idx_power_record_device (device_code, prot, create_time)
);
CREATE TABLE IF NOT EXISTS t_card (
    id INT PRIMARY KEY AUTO_INCREMENT,
    card_no VARCHAR(20) NOT NULL UNIQUE,
    user_name VARCHAR(64),
    card_cash DECIMAL(10,2) NOT NULL DEFAULT 0,
    reality_pay_money DECIMAL(10,2) NOT NULL DEFAULT 0,
    give_money DECIMAL(10,2) NOT NULL DEFAULT 0,
    per_pay_money DECIMAL(10,2) NOT NULL DEFAULT 0,
    card_status INT NOT NULL DEFAULT 0,
    admin_id INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_update_app (
    id INT PRIMARY KEY AUTO_INCREMENT,
    file_name VARCHAR(32),
    upfile_url VARCHAR(255),
    md5_value VARCHAR(32),
    file_size INT,
    remark VARCHAR(255),
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_device_status_record (
    id INT PRIMARY KEY AUTO_INCREMENT,
    device_code VARCHAR(32),
    type INT,
    remark VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    INDEX idx_status_record_device (device_code, create_time)
);
CREATE TABLE IF NOT EXISTS t_device_command_details (
    id INT PRIMARY KEY AUTO_INCREMENT,
    device_code VARCHAR(32),
    type INT,
    command_content VARCHAR(600),
    command_remarks VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- ===== orders: orders, prices, payments, refunds, insurance, withdrawals, config =====
CREATE TABLE IF NOT EXISTS t_order_info (
    id INT PRIMARY KEY AUTO_INCREMENT,
    order_code VARCHAR(32) NOT NULL UNIQUE,
    user_id INT,
    card_no VARCHAR(32),
    device_id INT,
    device_code VARCHAR(32),
    device_port INT,
    order_type INT NOT NULL DEFAULT 0,
    price_type INT NOT NULL DEFAULT 0,
    order_status INT NOT NULL DEFAULT 0,
    pay_status INT NOT NULL DEFAULT 0,
    total_price DECIMAL(10, 2) NOT NULL DEFAULT 0,
    actual_price DECIMAL(10, 2) NOT NULL DEFAULT 0,
    reality_pay_money DECIMAL(10, 2) NOT NULL DEFAULT 0,
    give_money DECIMAL(10, 2) NOT NULL DEFAULT 0,
    hour VARCHAR(16),
    create_time DATETIME,
    start_time DATETIME,
    end_time DATETIME,
    is_continued INT NOT NULL DEFAULT 0,
    is_draw INT NOT NULL DEFAULT 0,
    insurance_fee DECIMAL(10, 2) NOT NULL DEFAULT 0,
    stop_type INT NOT NULL DEFAULT 0,
    stop_remark VARCHAR(255),
    total_power DECIMAL(10, 2),
    power VARCHAR(16),
    charging_power VARCHAR(16),
    electric_fee DECIMAL(10, 2) NOT NULL DEFAULT 0,
    electric_price DECIMAL(10, 4),
    service_fee DECIMAL(10, 2) NOT NULL DEFAULT 0,
    service_rate DECIMAL(10, 4),
    service_fee_rule VARCHAR(64),
    admin_profit DECIMAL(16, 6),
    first_agent_profit DECIMAL(16, 6),
    second_agent_profit DECIMAL(16, 6),
    third_agent_profit DECIMAL(16, 6),
    profit_status INT NOT NULL DEFAULT 0,
    first_agent_id INT,
    second_agent_id INT,
    third_agent_id INT,
    is_delete INT NOT NULL DEFAULT 0,
    KEY idx_order_device (device_code, device_port),
    KEY idx_order_user (user_id)
);
CREATE TABLE IF NOT EXISTS t_device_price (
    id INT PRIMARY KEY,
    fee_name VARCHAR(64),
    price_type INT NOT NULL DEFAULT 0,
    admin_user_id INT,
    real_time_charging INT NOT NULL DEFAULT 0,
    is_service_fee INT NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 0,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_price_content (
    id INT PRIMARY KEY AUTO_INCREMENT,
    device_price_id INT NOT NULL,
    duration VARCHAR(16),
    money DECIMAL(10, 2),
    power_section_before VARCHAR(16),
    power_section_after VARCHAR(16),
    service_fee DECIMAL(10, 4),
    electric_fee DECIMAL(10, 4),
    KEY idx_price_content_price (device_price_id)
);
CREATE TABLE IF NOT EXISTS t_sharing_config (
    id INT PRIMARY KEY AUTO_INCREMENT,
    config_key VARCHAR(64) NOT NULL UNIQUE,
    config_value VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_app_pay_details (
    id INT PRIMARY KEY AUTO_INCREMENT,
    pay_code VARCHAR(64) NOT NULL UNIQUE,
    transaction_id VARCHAR(64),
    user_id INT,
    type INT NOT NULL DEFAULT 0,
    money DECIMAL(10, 2) NOT NULL DEFAULT 0,
    give_money DECIMAL(10, 2) NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 0,
    create_time DATETIME,
    pay_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_app_discount_recharge (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_id INT,
    recharge_amount DECIMAL(10, 2),
    gift_amount DECIMAL(10, 2),
    start_date DATE,
    end_date DATE,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_insurance_charge (
    id INT PRIMARY KEY AUTO_INCREMENT,
    name VARCHAR(64),
    type INT,
    months INT,
    give_months INT,
    fee DECIMAL(10, 2),
    admin_id INT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_app_insurance_details (
    id INT PRIMARY KEY AUTO_INCREMENT,
    pay_code VARCHAR(64) NOT NULL UNIQUE,
    user_id INT,
    insurance_charge_id INT,
    fee DECIMAL(10, 2),
    months INT,
    expire_time DATETIME,
    is_refunded INT NOT NULL DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_app_refund_details (
    id INT PRIMARY KEY AUTO_INCREMENT,
    refund_no VARCHAR(64) NOT NULL UNIQUE,
    user_id INT,
    order_id INT,
    pay_detail_id INT,
    refund_money DECIMAL(10, 2),
    status INT NOT NULL DEFAULT 0,
    wx_app_id VARCHAR(64),
    create_time DATETIME,
    refund_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_withdraw_cash_record (
    id INT PRIMARY KEY AUTO_INCREMENT,
    withdraw_code VARCHAR(32) NOT NULL UNIQUE,
    withdraw_admin_id INT,
    pay_admin_id INT,
    money DECIMAL(10, 2) NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 0,
    pay_type INT,
    create_time DATETIME,
    pay_time DATETIME,
    wx_require TEXT,
    wx_result TEXT
);

-- ===== monthly: monthly cards, annual plans, gifts, settlement, costs =====
CREATE TABLE IF NOT EXISTS t_monthly_content (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_id INT,
    charge_hour INT,
    daily_hour INT,
    month INT,
    price DECIMAL(10, 2),
    preferential_price DECIMAL(10, 2),
    create_time DATETIME,
    start_date DATETIME,
    end_date DATETIME,
    is_only_once INT NOT NULL DEFAULT 0,
    is_delete INT NOT NULL DEFAULT 0,
    power_lower INT,
    power_upper INT,
    monthly_buy_count INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS t_monthly (
    id INT PRIMARY KEY AUTO_INCREMENT,
    user_id INT NOT NULL UNIQUE,
    content_id INT,
    network_dot_id INT,
    start_time DATETIME,
    end_time DATETIME,
    time BIGINT NOT NULL DEFAULT 0,
    used_time BIGINT NOT NULL DEFAULT 0,
    daily_time BIGINT,
    power_lower INT,
    power_upper INT,
    price DECIMAL(10, 2),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_monthly_order (
    id INT PRIMARY KEY AUTO_INCREMENT,
    content_id INT,
    user_id INT,
    network_dot_id INT,
    start_time DATETIME,
    end_time DATETIME,
    time BIGINT,
    price DECIMAL(10, 2),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_monthly_give (
    id INT PRIMARY KEY AUTO_INCREMENT,
    user_id INT,
    network_dot_id INT,
    content_id INT,
    network_name VARCHAR(100),
    start_time DATETIME,
    end_time DATETIME,
    is_effective INT NOT NULL DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_annual_plan (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_id INT,
    charge_hour INT NOT NULL DEFAULT 0,
    daily_hour INT,
    daily_degree INT,
    preferential_price DECIMAL(10, 2),
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_annual_user (
    id INT PRIMARY KEY AUTO_INCREMENT,
    user_id INT NOT NULL UNIQUE,
    plan_id INT,
    network_dot_id INT,
    start_time DATETIME,
    end_time DATETIME,
    total_minute BIGINT NOT NULL DEFAULT 0,
    used_minute BIGINT NOT NULL DEFAULT 0,
    daily_minute BIGINT,
    daily_degree INT,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_annual_order (
    id INT PRIMARY KEY AUTO_INCREMENT,
    plan_id INT,
    user_id INT,
    network_dot_id INT,
    start_time DATETIME,
    end_time DATETIME,
    charge_hour INT,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_cost_build_station (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_id INT,
    network_dot_id INT,
    cost DECIMAL(12, 2) NOT NULL DEFAULT 0,
    deducted_amount DECIMAL(12, 3) NOT NULL DEFAULT 0,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_cost_electricity (
    id INT PRIMARY KEY AUTO_INCREMENT,
    admin_id INT,
    network_dot_id INT,
    month VARCHAR(7),
    cost DECIMAL(12, 2) NOT NULL DEFAULT 0,
    deducted_amount DECIMAL(12, 3) NOT NULL DEFAULT 0,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS t_monthly_settlement (
    id INT PRIMARY KEY AUTO_INCREMENT,
    network_dot_id INT,
    month VARCHAR(7),
    income DECIMAL(12, 3) NOT NULL DEFAULT 0,
    deducted_electricity DECIMAL(12, 3) NOT NULL DEFAULT 0,
    deducted_building DECIMAL(12, 3) NOT NULL DEFAULT 0,
    admin_profit DECIMAL(12, 3) NOT NULL DEFAULT 0,
    first_agent_profit DECIMAL(12, 3) NOT NULL DEFAULT 0,
    second_agent_profit DECIMAL(12, 3) NOT NULL DEFAULT 0,
    first_agent_id INT,
    second_agent_id INT,
    create_time DATETIME
);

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
CREATE TABLE IF NOT EXISTS member_address (
    id INT PRIMARY KEY AUTO_INCREMENT,
    user_id INT,
    name VARCHAR(64),
    tel VARCHAR(32),
    province VARCHAR(64),
    city VARCHAR(64),
    county VARCHAR(64),
    address_detail VARCHAR(255),
    is_default TINYINT(1) NOT NULL DEFAULT 0,
    deleted TINYINT(1) NOT NULL DEFAULT 0
);
