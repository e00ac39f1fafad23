create table if not exists sys_config (
    catalog varchar(32)  not null comment '分类',
    ctype   varchar(32)  not null comment '配置组',
    code    varchar(64)  not null comment '配置项',
    val     varchar(255) comment '配置值',
    sort    int          not null default 0 comment '排序',
    primary key (catalog, code)
) comment '系统配置';
