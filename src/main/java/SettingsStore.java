/*
 * Persists a volume level and an agreement-accepted flag as a single record: an int, then a
 * boolean, written with DataOutputStream. The constructor loads that record if the store has one,
 * otherwise the defaults 100 and false stay. save writes the record back, adding it when the store
 * is empty and replacing it otherwise. Store and I/O errors are swallowed in both places.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore {
    public String storeName;
    public int volume = 100;
    public boolean eulaAccepted = false;

    public SettingsStore(String name) {
        try {

            storeName = name;
            RecordStore store = RecordStore.openRecordStore(storeName, true);

            if (store.getNumRecords() > 0) {

                // The first record added to a new store gets ID 1, and save writes to that same
                // ID.
                byte[] readBuffer = store.getRecord(1);

                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(readBuffer));

                int num;
                boolean bln;

                // Fields must be read in the order save writes them: int first, then boolean.
                num = dataInputStream.readInt();
                volume = num;

                bln = dataInputStream.readBoolean();
                eulaAccepted = bln;
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }

    public final void save() {
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

            dataOutputStream.writeInt(volume);
            dataOutputStream.writeBoolean(eulaAccepted);

            // Closing flushes the data stream before the bytes are taken from the buffer.
            dataOutputStream.close();

            byte[] buffer = byteOutputStream.toByteArray();

            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // An empty store has no record 1 to replace, so the first save adds it instead.
            if (store.getNumRecords() == 0) {

                store.addRecord(buffer, 0, buffer.length);
            } else {

                store.setRecord(1, buffer, 0, buffer.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }
}
