package com.miratia.szcp.entity;

/**
 * Organisation (db_organ). Only named in DbOrganService/DbOrganMapper signatures, so it maps no column.
 */
public class DbOrgan {
}
