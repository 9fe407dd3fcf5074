/*
 * Declares a credential entry with an id, label, mode, delay, relay trigger, access level and
 * credential type. The three enums list the trigger choices, the credential kinds (user code, card
 * id, mobile id) and the access levels, from denied to day and night.
 */
package app.mailrequest;

public interface AccessEntry
{
 boolean apply();

 AccessEntry.AccessTrigger getTrigger();

 void setMode(int mode);

 void setId(String id);

 int getDelay();

 AccessLevel getAccess();

 String getId();

 String getLabel();

 void setLabel(String text);

 void setTrigger(AccessTrigger trigger);

 int getMode();

 void setDelay(int delay);

 enum AccessTrigger
 {
  TRIGGER_DAY_NIGHT,
  TRIGGER_RELAY_1,
  TRIGGER_RELAY_2,
  TRIGGER_RELAY_1_AND_2,
  TRIGGER_FREE_PASS_RELAY_1,
  TRIGGER_FREE_PASS_RELAY_2,
 }

 void setAccess(AccessLevel level);

 AccessEntryKey getCredentialType();

 enum AccessEntryKey
 {
  USER_CODE,
  CARD_ID,
  MOBILE_ID
 }

 enum AccessLevel
 {
  DENIED, DAY, DAY_AND_NIGHT
 }
}
