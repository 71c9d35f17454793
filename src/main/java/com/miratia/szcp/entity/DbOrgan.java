package com.miratia.szcp.entity;

/**
 * Organisation (db_organ). Only named in DbOrganService/DbOrganMapper signatures; no job reads its fields.
 */
public class DbOrgan {
}
