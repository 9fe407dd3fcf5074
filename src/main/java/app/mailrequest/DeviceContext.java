/*
 * Lists the states a device demand can be in, from offline through issuing credentials to fault.
 */
package app.mailrequest;

public interface DeviceContext
{
 enum DemandState
 {
  OFFLINE, DISCOVERING, AUTHORIZING, READY, APPLYING, UPGRADING, RESTARTING,
  ISSUING_MOBILE_ID, ISSUING_MIFARE_CLASSIC, ISSUING_MIFARE_PLUS, ISSUING_MASTER_ID, FAULT
 }
}
