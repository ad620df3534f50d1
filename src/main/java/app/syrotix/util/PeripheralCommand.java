/*
 * Commands a PeripheralHandler can send, rank by priority and report as supported.
 */
package app.syrotix.util;

public enum PeripheralCommand {
    MASTER_POWER_OFF,
    MASTER_POWER_ON,
    FAN_POWER,
    FAN_SPEED,
    LIGHT_POWER,
    LIGHT_DATA,
    OFF,
    MANUAL,
    BREEZE,
    OTTO,
    TURBO,
    TV,
    PARTY,
    RELAX,
    PERS_OTTO,
    PERS_BREEZE,
    GET_ANALYTICS,
    GET_LOCK,
    SET_CONFIG_DATA,
}
