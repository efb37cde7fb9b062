-- Tables of the performance advisor, applied by Ebean's migration runner.
create table performance_recommendation (
  id                             uuid not null,
  customer_id                    uuid not null,
  universe_id                    uuid not null,
  entity_type                    varchar(255) not null,
  entity_names                   text not null,
  observation                    text,
  recommendation                 text not null,
  recommendation_type            varchar(255) not null,
  recommendation_state           varchar(255) not null,
  recommendation_priority        varchar(255) not null,
  recommendation_timestamp       timestamptz not null,
  recommendation_info            jsonb,
  is_stale                       boolean not null,
  constraint pk_performance_recommendation primary key (id)
);

create table state_change_audit_info (
  id                             uuid not null,
  performance_recommendation_id  uuid not null,
  customer_id                    uuid not null,
  user_id                        uuid,
  field_name                     varchar(255) not null,
  previous_value                 varchar(255) not null,
  updated_value                  varchar(255) not null,
  timestamp                      timestamptz not null,
  constraint pk_state_change_audit_info primary key (id),
  constraint fk_state_change_audit_info_recommendation foreign key (performance_recommendation_id)
    references performance_recommendation (id) on delete cascade
);
create index ix_state_change_audit_info_recommendation
  on state_change_audit_info (performance_recommendation_id);
