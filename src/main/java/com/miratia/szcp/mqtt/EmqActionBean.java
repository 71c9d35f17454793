package com.miratia.szcp.mqtt;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Body of an EMQX web-hook event, e.g. {"action":"client_connected","clientid":"YTN2401010001"}
 * or {"action":"client_disconnected","clientid":"...","reason":"normal"}. Older brokers send client_id.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmqActionBean {
    /** an EmqActionEnum name */
    private String action;
    @JsonProperty("clientid")
    @JsonAlias("client_id")
    private String clientId;
    /** why a client disconnected */
    private String reason;
}
