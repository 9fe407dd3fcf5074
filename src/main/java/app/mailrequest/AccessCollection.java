package app.mailrequest;

/**
 * Entries are reached by iterating. The issue methods start issuing a credential on the device.
 */
public interface AccessCollection extends Iterable<AccessEntry>
{
 AccessEntry findById(String id);

 void remove(AccessEntry codeEntry);

 int count();

 int getIndex();

 boolean contains(String credId);

 void issueMobileId(String credId);

 AccessEntry createRelay(AccessEntry.AccessEntryKey entry);

 int capacity();

 void issueMifareClassic();

 void issueMasterId();

 void issueMifarePlus();
}
