/*
 * Stores a car's settings in universe_car_settings as one binary blob per stored type, and
 * converts them to and from server JSON and request parameters. Stored type 2 holds seven config
 * bytes and type 3 six sensor bytes, both cached in memory after an encode or decode; phone
 * settings, stored type 1, live mainly in a map keyed by name. addSettings maps request types 9,
 * 10 and 11 to these stored types, reads the JSON through per-type name and slot tables, and
 * either inserts a new row or updates the existing one. fillParams uses the same tables to choose
 * a request path and add name-value pairs.
 */
package telvetor.universe.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import telvetor.universe.R;
import telvetor.universe.utils.DatabaseHelper;
import telvetor.universe.utils.EventMessage;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CarSettings {

    /**
     * Row layout: id, the car key, the stored type and the encoded blob.
     */
    public static final String[][] COLUMNS = {
            {"id", "INTEGER PRIMARY KEY"}, {"car_id", "TEXT"}, {"type", "INTEGER"}, {"sett", "BLOB"},};

    /**
     * Field format for stored type 1 and for any type without its own table: slot 0 is a UTF
     * string and the other 22 slots are single bytes (format codes are listed at encode).
     */
    public static final int[] defaultTypes = {
            5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
    };

    /**
     * Allowed code range for each sensor slot; addSettings clamps into it, so 5 becomes 3 and -9
     * becomes -3.
     */
    public static final int[][] ranges = {{-3, 3}, {-3, 3}, {-3, 3}, {-3, 3}, {-3, 3}, {-3, 3}};

    /**
     * Sensor slots 2 and 4 arrive as decimals and are stored as codes, where code c stands for -3
     * + 1.5 × c: -4.5 is code -1 and code 2 is 0. Keys are Double, so a lookup only matches when
     * given a Double.
     */
    private static final HashMap floatToCode = new HashMap();
    /**
     * Reverse lookup keyed by Byte, giving the decimal as the string sent in requests.
     */
    private static final HashMap codeToFloat = new HashMap();

    static {
        floatToCode.put(-7.5, -3);
        floatToCode.put(-6.0, -2);
        floatToCode.put(-4.5, -1);
        floatToCode.put(-3.0, 0);
        floatToCode.put(-1.5, 1);
        floatToCode.put(0.0, 2);
        floatToCode.put(1.5, 3);

        codeToFloat.put((byte) -3, "-7.5");
        codeToFloat.put((byte) -2, "-6");
        codeToFloat.put((byte) -1, "-4.5");
        codeToFloat.put((byte) 0, "-3");
        codeToFloat.put((byte) 1, "-1.5");
        codeToFloat.put((byte) 2, "0");
        codeToFloat.put((byte) 3, "1.5");
    }

    public static final int[] resourceIds = {R.array.sensor_settings_text_value_min, R.array.sensor_settings_text_value_max,
            R.array.sensor_settings_text_value_max, R.array.sensor_settings_text_value_max, R.array.sensor_settings_text_value_max,
            R.array.sensor_settings_text_value_max,};

    /**
     * Formats for stored type 3 (six bytes) and stored type 2 (seven bytes).
     */
    private static int[] sensorTypes = {1, 1, 1, 1, 1, 1,};
    private static int[] configFormat = {1, 1, 1, 1, 1, 1, 1,};

    // request type -> stored settings type
    private static final HashMap typeCodes = new HashMap();

    static {
        // Only 9, 10 and 11 are mapped; looking up any other request type gives null.
        typeCodes.put(9, 2);
        typeCodes.put(11, 3);
        typeCodes.put(10, 1);
    }

    private DatabaseHelper database;
    private String carId;
    /**
     * The last decoded or encoded arrays for stored types 2 and 3; null means this object has not
     * yet read that type from the table or written it.
     */
    private Object[] configValues;
    private Object[] sensorValues;
    /**
     * Phone settings by name, filled by addSettings type 10 and by updateSettings type 1.
     */
    private HashMap settingsByName;

    /**
     * Slots 0 to 2 hold the x, y and z from setCalibration; slots 3 and 4 are not written in this
     * class and stay 0.
     */
    private int[] calibrationValues = new int[5];

    public CarSettings(final DatabaseHelper database, final String carId) {
        this.database = database;
        this.carId = carId;
        settingsByName = new HashMap(4);
    }

    // format codes: 1 byte, 2 short, 3 int, 4 float, 5 UTF string, 6 boolean
    private byte[] encode(final int type, final Object[] types) {
        byte[] result = null;
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(500);
            final DataOutputStream dataStream = new DataOutputStream(byteStream);
            // Stored types 2 and 3 use their own formats and also become the cached arrays; any
            // other type uses defaultTypes. types must not be longer than its format, since
            // format[i] is read for each entry.
            int[] format = defaultTypes;
            switch (type) {
                case 2:
                    format = configFormat;
                    configValues = types;
                    break;
                case 3:
                    format = sensorTypes;
                    sensorValues = types;
                    break;
            }
            for (int i = 0; i < types.length; i++) {
                switch (format[i]) {
                    case 1: {
                        // Code 1 writes only the low eight bits: Byte -1 and Integer 255 both
                        // become 0xFF, which decode reads back as -1.
                        if (types[i] instanceof Integer) {
                            dataStream.write(((Integer) types[i]).intValue());
                        } else {
                            dataStream.write(((Byte) types[i]).intValue());
                        }
                        break;
                    }
                    case 2: {
                        if (types[i] instanceof Integer) {
                            dataStream.writeShort(((Integer) types[i]).intValue());
                        } else {
                            dataStream.writeShort(((Short) types[i]).shortValue());
                        }
                        break;
                    }
                    case 3: {
                        dataStream.writeInt(((Integer) types[i]).intValue());
                        break;
                    }
                    case 4: {
                        if (types[i] instanceof Double) {
                            dataStream.writeFloat(((Double) types[i]).floatValue());
                        } else {
                            dataStream.writeFloat(((Float) types[i]).floatValue());
                        }
                        break;
                    }
                    case 5: {
                        dataStream.writeUTF((String) types[i]);
                        break;
                    }
                    case 6: {
                        dataStream.writeBoolean(((Boolean) types[i]).booleanValue());
                        break;
                    }
                }
            }
            dataStream.flush();
            result = byteStream.toByteArray();
            byteStream.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private Object[] decode(final int type, final byte[] data) {
        Object[] result = null;
        DataInputStream dataStream = null;
        int[] format = defaultTypes;

        try {
            dataStream = new DataInputStream(new ByteArrayInputStream(data));
            // The format is chosen as in encode, and stored types 2 and 3 decode straight into the
            // cache.
            switch (type) {
                case 2:
                    format = configFormat;
                    result = configValues = new Object[format.length];
                    break;
                case 3:
                    format = sensorTypes;
                    result = sensorValues = new Object[format.length];
                    break;
            }
            if (result == null) {
                result = new Object[format.length];
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return result;
        }

        try {
            // Each code-1 slot comes back as a Byte whatever class was encoded, which is why
            // callers cast to Byte. If the blob ends early, the read exception is printed and the
            // remaining slots stay null.
            for (int i = 0; i < result.length; i++) {
                switch (format[i]) {
                    case 1: {
                        result[i] = dataStream.readByte();
                        break;
                    }
                    case 2: {
                        result[i] = dataStream.readShort();
                        break;
                    }
                    case 3: {
                        result[i] = dataStream.readInt();
                        break;
                    }
                    case 4: {
                        result[i] = dataStream.readFloat();
                        break;
                    }
                    case 5: {
                        result[i] = dataStream.readUTF();
                        break;
                    }
                    case 6: {
                        result[i] = dataStream.readBoolean();
                        break;
                    }
                }
            }
            dataStream.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Types 2 and 3 start with every slot as byte 0; any other type gives null. The result is not
     * put in the cache.
     */
    private static Object[] createDefaults(final int type) {
        Object[] result = null;
        switch (type) {
            case 2:
                result = new Object[configFormat.length];
                for (int i = 0; i < configFormat.length; i++) {
                    result[i] = (byte) 0;
                }
                break;
            case 3:
                result = new Object[sensorTypes.length];
                for (int i = 0; i < sensorTypes.length; i++) {
                    result[i] = (byte) 0;
                }
                break;
        }
        return result;
    }

    private static String[] getSettingNames(final int type) {
        // Request types 9 and 13, 10 and 14, and 11 and 15 share a name table; 12 and 16 each have
        // their own. Entry i pairs with entry i of getSettingIndexes.
        String[] result = null;
        switch (type) {
            case 13:
            case 9:
                result = new String[]{
                        "cbsoundonarm", "cblockaftertrunk", "cblockonmove", "cbunlockondooropen", "cbimmobilizer", "cbahj", "gpsresolution",
                };
                break;
            case 10:
            case 14:
                result = new String[]{
                        "11", "12", "13", "14", "15", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "33",
                        "16", "35", "10",
                };
                break;
            case 15:
            case 11:
                result = new String[]{"fromgsm", "shocksensivity_notify", "shocksensivity_alarm", "motionsensivity", "mic",};
                break;
            case 12:
                result = new String[]{
                        "last_filledup", "size_gaztanc", "last_dist", "lat", "lng", "datetime",
                };
                break;
            case 16:
                result = new String[]{
                        "filledup", "fuel", "dist", "lat", "lng", "datetime",
                };
                break;
        }
        return result;
    }

    private static int[] getSettingIndexes(final int type) {
        int[] result = null;
        // Gives, for each name, the slot of the stored array it reads or fills: for type 11,
        // names[0] goes to slot 2 and names[1] to slot 0. Types 10 and 14 cover slots 1 to 22 once
        // each, and slot 0 holds the phone number.
        switch (type) {
            case 13:
            case 9: {
                result = new int[]{
                        0, 1, 3, 4, 2, 5, 6,
                };
                break;
            }
            case 10:
            case 14: {
                result = new int[]{2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 7, 22, 1,};
                break;
            }
            case 11:
            case 15: {
                result = new int[]{2, 0, 1, 3, 4};
                break;
            }
            case 12: {
                result = new int[]{1, 2, 0, 3, 3, 4};
                break;
            }
            case 16: {
                result = new int[]{1, 2, 0, 3, 3, 4};
                break;
            }
        }
        return result;
    }

    /**
     * Picks the request path for message.what and, for types 13 to 16, adds parameters to values;
     * types 9, 10, 11 and 12 only return their path, and any other type gives null.
     */
    public String fillParams(final EventMessage message, final ArrayList values) {
        String result = null;
        final String[] names = getSettingNames(message.what);
        final int[] keys = getSettingIndexes(message.what);

        Object[] settings;

        switch (message.what) {
            case 9: {
                result = "config/";
                break;
            }
            case 10: {
                result = "phones/";
                break;
            }
            case 11: {
                result = "sensor/";
                break;
            }
            case 14: {
                // Phones must already be in the map, since getPhoneNames returns null when it is
                // empty. Slot 0 holds the number that names the parameter: for number 123, a flag
                // byte of 3 under name "11" adds both sms_123=11 and call_123=11.
                final String[] phones = getPhoneNames();
                for (final String phone : phones) {
                    settings = getSettingsByName(phone);
                    final String outgoingKey = "sms_" + settings[0];
                    final String incomingKey = "call_" + settings[0];
                    for (int i = 0; i < keys.length; i++) {
                        final byte flags = (Byte) settings[keys[i]];
                        if ((flags & 1) != 0) {
                            values.add(new BasicNameValuePair(outgoingKey, names[i]));
                        }
                        if ((flags & 2) != 0) {
                            values.add(new BasicNameValuePair(incomingKey, names[i]));
                        }
                    }
                }
                result = "phones/";
                break;
            }
            case 12: {
                result = "calibrate/";
                break;
            }
            case 16: {
                for (int i = 0; i < keys.length; i++) {
                    // Names pair with slots 1, 2, 0, 3, 3, 4, so filledup carries y, fuel z and
                    // dist x, while the last three read slots 3 and 4, which stay 0. A value of -1
                    // is left out.
                    final int field = calibrationValues[keys[i]];
                    if (field != -1) {
                        values.add(new BasicNameValuePair(names[i], "" + field));
                    }
                }
                result = "calibrate/";
                break;
            }
            case 15: {
                // Reads the stored sensor bytes from the cache, the table row or the defaults.
                // Slots 2 and 4 are sent as decimals, so code -1 goes out as "-4.5"; the other
                // slots go out as plain numbers.
                settings = loadSettings(((Integer) typeCodes.get(11)).intValue());
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] == 4 || keys[i] == 2) {
                        values.add(new BasicNameValuePair(names[i], (String) codeToFloat.get((Byte) settings[keys[i]])));
                    } else {
                        values.add(new BasicNameValuePair(names[i], "" + settings[keys[i]]));
                    }
                }
                result = "sensor/";
                break;
            }
            case 13: {
                // Slot 6 is sent as its number; the other slots are on/off flags, and only those
                // set to 1 are sent, as "1".
                settings = loadSettings(((Integer) typeCodes.get(9)).intValue());
                for (int i = 0; i < keys.length; i++) {
                    com.google.android.gms.c.b.a("" + keys[i] + " " + names[i] + " " + settings[keys[i]]);
                    if (keys[i] == 6) {
                        values.add(new BasicNameValuePair(names[i], "" + settings[keys[i]]));
                    } else {
                        if (((Byte) settings[keys[i]]).byteValue() == 1) {
                            values.add(new BasicNameValuePair(names[i], ((Byte) settings[keys[i]]).byteValue() == 1 ? "1" : "0"));
                        }
                    }
                }
                result = "config/";
                break;
            }
        }
        return result;
    }

    public void setCalibration(final int x, final int y, final int z) {
        calibrationValues[0] = x;
        calibrationValues[1] = y;
        calibrationValues[2] = z;
    }

    /**
     * Applies server JSON for request type 9, 10 or 11. Types 9 and 11 merge the values into the
     * stored array, then insert a row if nothing was cached and update otherwise. Type 10 replaces
     * the in-memory phone map, and any other type does nothing.
     */
    public void addSettings(final int type, final JSONObject source) throws JSONException {
        final String[] names = getSettingNames(type);
        final int[] keys = getSettingIndexes(type);
        boolean addNew = false;

        Object[] values = null;
        switch (type) {

            case 10: {
                // phone settings are only kept in memory here
                settingsByName.clear();
                final Iterator iterator = source.keys();
                while (iterator.hasNext()) {
                    final Object[] phoneSettings = new Object[defaultTypes.length];
                    final String number = (String) iterator.next();
                    final JSONObject subData = source.getJSONObject(number);
                    phoneSettings[0] = number;
                    byte flags;
                    // Each name under "m" lists channels: "sms" sets bit 1 and any other string
                    // sets bit 2, so ["sms","call"] gives 3. Names that are absent leave 0.
                    final JSONObject modeArray = subData.getJSONObject("m");
                    for (int i = 0; i < keys.length; i++) {
                        flags = (byte) 0;
                        if (modeArray.has(names[i])) {
                            final JSONArray flagsArray = modeArray.getJSONArray(names[i]);
                            for (int j = 0; j < flagsArray.length(); j++) {
                                if (flagsArray.getString(j).compareTo("sms") == 0) {
                                    flags |= 1;
                                } else {
                                    flags |= 2;
                                }
                            }
                        }
                        phoneSettings[keys[i]] = flags;
                    }
                    // Stored under the "n" value while slot 0 keeps the JSON key, so when two
                    // phones share a name the later one wins.
                    settingsByName.put(subData.getString("n"), phoneSettings);
                }
                break;
            }

            case 11: {
                values = loadSettings(((Integer) typeCodes.get(type)).intValue());
                // With no stored row loadSettings gives the defaults and leaves the cache empty.
                if (sensorValues == null) {
                    addNew = true;
                }
                for (int i = 0; i < keys.length; i++) {
                    // getInt truncates, so for slots 2 and 4 a listed decimal is replaced by its
                    // code: -4.5 first gives -4 and then code -1.
                    byte setting = (byte) source.getInt(names[i]);
                    if ((keys[i] == 4 || keys[i] == 2) && floatToCode.get(source.getDouble(names[i])) != null) {
                        setting = ((Integer) floatToCode.get(source.getDouble(names[i]))).byteValue();
                    }
                    if (setting < ranges[keys[i]][0]) {
                        setting = (byte) ranges[keys[i]][0];
                    } else if (setting > ranges[keys[i]][1]) {
                        setting = (byte) ranges[keys[i]][1];
                    }
                    values[keys[i]] = setting;
                }
                break;
            }

            case 9: {
                values = loadSettings(((Integer) typeCodes.get(type)).intValue());
                if (configValues == null) {
                    addNew = true;
                }
                for (int i = 0; i < keys.length; i++) {
                    byte setting;
                    if (keys[i] == 6) {
                        // Slot 6 is a number; the rest are JSON booleans stored as 1 or 0.
                        setting = (byte) source.getInt(names[i]);
                    } else {
                        setting = (byte) (source.getBoolean(names[i]) ? 1 : 0);
                    }
                    values[keys[i]] = setting;
                }
                break;
            }
        }

        if (values != null) {
            // encode also fills the cache, so the next call for this type updates the row instead
            // of inserting a second one.
            if (addNew) {
                final int typeCode = ((Integer) typeCodes.get(type)).intValue();
                final ContentValues row = new ContentValues();
                final byte[] data = encode(typeCode, values);
                if (data == null) {
                    new Exception("Null blob in CarSettings.addSettings type " + typeCode).printStackTrace();
                } else {
                    row.put(COLUMNS[1][0], carId);
                    row.put(COLUMNS[2][0], Integer.valueOf(typeCode));
                    row.put(COLUMNS[3][0], data);
                    database.insertRow("universe_car_settings", row);
                }
            } else {
                updateSettings(values, null, ((Integer) typeCodes.get(type)).intValue());
            }
        }
    }

    /**
     * With no id, this car's rows of this stored type are updated; otherwise only the row with that id.
     * Type 1 values are also kept in memory under id. Nothing is written when encoding fails.
     */
    public void updateSettings(final Object[] values, final String id, final int type) {
        if (type == 1) {
            settingsByName.put(id, values);
        }
        final ContentValues row = new ContentValues();
        // For types 2 and 3, encode refreshes the cache before the row is written.
        final byte[] data = encode(type, values);
        if (data == null) {
            new Exception("Null blob in CarSettings.updateSettings type " + type).printStackTrace();
        } else {
            row.put(COLUMNS[3][0], data);
            if (id == null) {
                database.updateRows("universe_car_settings", row, COLUMNS[1][0] + "='" + String.valueOf(carId).replace("'", "''") + "' AND " + COLUMNS[2][0] + "='" + type + "'");
            } else {
                database.updateRows("universe_car_settings", row, COLUMNS[0][0] + "='" + id.replace("'", "''") + "'");
            }
        }
    }

    /**
     * Types 2 and 3 come from the cache when it is set. Otherwise the first blob stored for this
     * car and type is decoded; with no row, types 2 and 3 get zero defaults and other types get
     * null.
     */
    public Object[] loadSettings(final int type) {
        Object[] result = null;
        com.google.android.gms.c.b.a("get settings " + type);
        switch (type) {
            case 2: {
                result = configValues;
                break;
            }
            case 3: {
                result = sensorValues;
                break;
            }
        }
        if (result == null) {
            byte[] blob = null;
            final Cursor cursor = database.query(
                    "SELECT " + COLUMNS[3][0] + " FROM universe_car_settings WHERE " + COLUMNS[1][0] + "='" + String.valueOf(carId).replace("'", "''") + "' AND " + COLUMNS[2][0] + "='" + type + "'",
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    blob = cursor.getBlob(0);
                }
                cursor.close();
            }
            if (blob != null) {
                result = decode(type, blob);
            } else {
                result = createDefaults(type);
            }
        }
        return result;
    }

    public Object[] getSettingsByName(final String name) {
        // The returned array is the one held in the map, so edits to it change the map entry.
        return (Object[]) settingsByName.get(name);
    }

    /**
     * Null when no phones are loaded; otherwise the names in the map's own order.
     */
    public String[] getPhoneNames() {
        return settingsByName.keySet().isEmpty() ? null : ((String[]) settingsByName.keySet().toArray(new String[0]));
    }
}
