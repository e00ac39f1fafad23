create table if not exists t_demo_dept (
    id   bigint primary key auto_increment comment '主键',
    name varchar(64) comment '名称'
) comment '部门';
create table if not exists t_demo_user (
    id         bigint primary key auto_increment comment '主键',
    dept_id    bigint comment '部门',
    status     enum ('ACTIVE', 'LOCKED') comment '状态',
    salary     decimal(10, 2) comment '薪水',
    created_at datetime comment '创建时间',
    version    int comment '版本',
    constraint fk_demo_user_dept foreign key (dept_id) references t_demo_dept (id)
) comment '用户';
create table if not exists t_event_type (id bigint primary key) comment '事件类型';
-- the seeded settings, rolled back with the test
delete from sys_config where catalog = 'CODEGEN';
