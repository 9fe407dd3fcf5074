/*
 * Lists the plain files in the app's files directory and filters them to the ones a device's
 * ParseFile accepts. It also checks raw bytes as a firmware file. filesForDevice builds on
 * listFiles, so both return files in name order. parse reports an unknown header as an IOException
 * with a localized message.
 */
package state;

import android.content.Context;

import app.mailrequest.Device;

import app.state2.ParseFile;

import device.protocol.FirmwareFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.dorbezo.acmc.R;

/**
 * The files the app keeps in its files directory (accepted or saved settings and firmware files),
 * and the firmware check of a file's bytes.
 */
public final class FileHelper {
    private FileHelper() {
    }

    /**
     * The stored files of the category, sorted by name; directories (such as the firmware
     * download cache) are left out.
     */
    public static ArrayList<File> listFiles(Context context, FileCategory category) {
        ArrayList<File> files = new ArrayList<>();
        // listFiles() gives null when the directory can't be read, and the result then stays
        // empty.
        File[] children = context.getFilesDir().listFiles();
        if (children != null) {
            // File compares by path, and every child shares the same directory, so this orders
            // them by name.
            Arrays.sort(children);
            for (File file : children) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * The stored files that the device's settings accept as a settings file of that device.
     */
    public static ArrayList<File> filesForDevice(Context context, Device device) {
        ParseFile accepts = new ParseFile(device);
        ArrayList<File> files = new ArrayList<>();
        for (File file : listFiles(context, FileCategory.DEFAULT)) {
            // Boolean.TRUE.equals keeps a file only on a true result; false or null drops it.
            if (Boolean.TRUE.equals(accepts.invoke(file))) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * The firmware type of the file's header; a file with no known header is refused with the
     * unknown-file text. Strict also checks the rest of the file.
     */
    public static FirmwareFile.FirmwareType parse(Context context, boolean strict, byte[] bytes) throws IOException {
        FirmwareFile.FirmwareType type = FirmwareFile.parseHeader(bytes);
        if (type == null) {
            throw new IOException(context.getString(R.string.unknown_file_name));
        }
        if (strict) {
            // Runs only in strict mode, after the header check; whatever validate throws reaches
            // the caller.
            FirmwareFile.validate(bytes);
        }
        return type;
    }
}
