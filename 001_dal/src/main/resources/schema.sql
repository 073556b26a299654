CREATE DATABASE IF NOT EXISTS calletix DEFAULT CHARACTER SET utf8mb4;
USE calletix;

CREATE TABLE IF NOT EXISTS user (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    open_id VARCHAR(64) NOT NULL UNIQUE,
    union_id VARCHAR(64),
    nickname VARCHAR(128),
    face VARCHAR(512),
    model INT NOT NULL DEFAULT 0,
    creative_ability INT NOT NULL DEFAULT 2,
    open_ai_key VARCHAR(128),
    reference VARCHAR(64),
    balance BIGINT NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS bill (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT NOT NULL,
    type INT NOT NULL,
    amount BIGINT NOT NULL,
    detail TEXT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY idx_user (user_id)
);

CREATE TABLE IF NOT EXISTS chat (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT NOT NULL,
    type INT NOT NULL,
    title VARCHAR(255),
    deleted INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY idx_user (user_id)
);

CREATE TABLE IF NOT EXISTS chat_content_0 (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    chat_id BIGINT NOT NULL,
    role VARCHAR(16) NOT NULL,
    type INT NOT NULL,
    status INT NOT NULL,
    gpt_content_id VARCHAR(64),
    content MEDIUMTEXT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY idx_chat (chat_id)
);
CREATE TABLE IF NOT EXISTS chat_content_1 LIKE chat_content_0;
CREATE TABLE IF NOT EXISTS chat_content_2 LIKE chat_content_0;
CREATE TABLE IF NOT EXISTS chat_content_3 LIKE chat_content_0;

CREATE TABLE IF NOT EXISTS point (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    type INT NOT NULL,
    content TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS tips (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    content TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS paper (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT NOT NULL,
    title VARCHAR(255),
    status INT NOT NULL DEFAULT 0,
    pay INT NOT NULL DEFAULT 0,
    file_name VARCHAR(255),
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY idx_user (user_id)
);

CREATE TABLE IF NOT EXISTS data_shadow (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT NOT NULL,
    name VARCHAR(64) NOT NULL UNIQUE,
    description TEXT
);

CREATE TABLE IF NOT EXISTS data_shadow_answer (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    data_shadow_id BIGINT NOT NULL,
    answer TEXT NOT NULL,
    KEY idx_data_shadow (data_shadow_id)
);

CREATE TABLE IF NOT EXISTS data_shadow_answer_mapping (
    namespace VARCHAR(64) NOT NULL,
    answer_id BIGINT NOT NULL,
    PRIMARY KEY (namespace, answer_id)
);
