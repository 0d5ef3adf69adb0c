import java.util.zip.CRC32;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Message class.
 * The packet fields are as follows:
 * 	SenderID "SID"
 * 	ReceiverID "RID"
 * 	CommandID 	"CMD"
 * 	Object Type ID "OT"
 * 	Object Instance ID "OI"
 * 	Object Property "OP"
 * 	Value "VAL"
 * 	CRC32 Checksum "CS"
 */
public class Packet {
	public String senderID;
	public String receiverID;
	public int command;
	public int object_type;
	public int object_instance;
	public int object_property;
	public String value;
	public long checksum;

	/**
	 *  keyword definitions for packet
	 */
	public static class JSONKey {
		public static final String SENDER_ID = "SID";
		public static final String RECEIVER_ID = "RID";
		public static final String COMMAND = "CMD";
		public static final String OBJECT_TYPE = "OT";
		public static final String OBJECT_INSTANCE = "OI";
		public static final String OBJECT_PROPERTY = "OP";
		public static final String VALUE = "VAL";
		public static final String CHECKSUM = "CS";
	}
	
	/**
	 * class for command keyword in packet
	 */
    public static class Command {
    	public static final int CMD_GET = 0;
        public static final int CMD_SET = 1;
        public static final int CMD_RESPONSE = 2;
        public static final int CMD_PING = 3;
        public static final int CMD_EXIT = 4;
        public static final int CMD_ALERT = 5;
        public static final int CMD_RESPONSE_ALERT = 6;
    }
    
    /**
     * class for device type
     */
    public static class ObjectType {
    	public static final int OT_BOARD = 0;
    	public static final int OT_SENSOR = 1;
    	public static final int OT_ACTUATOR = 2;
    	public static final int OT_COMM = 3;
    }
    
    /**
     * class for device property field 
     */
    public static class ObjectProperty {
    	public static final int OP_MEASUREMENT = 0;
        public static final int OP_PARAM = 1;
        public static final int OP_INFO = 2;
        public static final int OP_CALIBRATION_PARAM = 3;
        public static final int OP_NETWORK = 4;
    }

    /**
     * class for device # field
     */
    public static class ObjectInstance {
        public static final int FLOW_SENSOR = 0;
        public static final int C2H4_SENSOR = 1;
        public static final int CO2_SENSOR = 2;  
    }

    /**
     * packet constructor
     * @param senderID
     * @param receiverID
     * @param command
     * @param object_type
     * @param object_instance
     * @param object_property
     * @param value
     */
    public Packet(String senderID, String receiverID, int command, int object_type, int object_instance, int object_property, String value) {
        this.senderID = senderID;
        this.receiverID = receiverID;
        this.command = command;
        this.object_type = object_type;
        this.object_instance = object_instance;
        this.object_property = object_property;
        this.value = value;
        this.checksum = computeChecksum(senderID, receiverID, command, object_type, object_instance, object_property, value);
    }
    
    /**
     * Compute the checksum over the concatenated packet fields
     * @param senderID
     * @param receiverID
     * @param command
     * @param object_type
     * @param object_instance
     * @param object_property
     * @param value
     * @return CRC32 checksum   
     */
    public long computeChecksum(String senderID, String receiverID, int command, int object_type, int object_instance, int object_property, String value) {
    	CRC32 crc32 = new CRC32();
    	String data = senderID + receiverID + command + object_type + object_instance + object_property + value;
    	byte data_bytes[] = data.getBytes();
    	crc32.update(data_bytes, 0, data_bytes.length);
    	return crc32.getValue();
    }
    
    /**
     * Verify corruption of packet
     * @return true if the stored checksum matches the packet contents
     */
    public boolean verifyChecksum() {
    	long checksum = computeChecksum(senderID, receiverID, command, object_type, object_instance, object_property, value);
    	if (checksum == this.checksum) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * Packet constructor using String
     * @param json_string
     * @throws ParseException
     * @throws NumberFormatException
     */
    public Packet(String json_string) throws ParseException, NumberFormatException{
        JSONObject json_obj = (JSONObject)JSONValue.parse(json_string);
        if (json_obj == null) {
        	throw new ParseException(0);
        } else {
        	this.command = Integer.parseInt(String.valueOf(json_obj.get(JSONKey.COMMAND)));
        	this.object_type = Integer.parseInt(String.valueOf(json_obj.get(JSONKey.OBJECT_TYPE)));
            this.object_instance = Integer.parseInt(String.valueOf(json_obj.get(JSONKey.OBJECT_INSTANCE)));
            this.object_property = Integer.parseInt(String.valueOf(json_obj.get(JSONKey.OBJECT_PROPERTY)));
            this.checksum = Long.parseLong(String.valueOf(json_obj.get(JSONKey.CHECKSUM)));
            this.senderID = String.valueOf(json_obj.get(JSONKey.SENDER_ID));
            this.receiverID = String.valueOf(json_obj.get(JSONKey.RECEIVER_ID));
            this.value = String.valueOf(json_obj.get(JSONKey.VALUE));
        }
    }
    
    /**
     * construct packet String for sending it remotely 
     * @return packet String
     */
    public String toJSONString() {
        JSONObject obj = new JSONObject();
        obj.put(JSONKey.SENDER_ID, this.senderID);
        obj.put(JSONKey.RECEIVER_ID, this.receiverID);
        obj.put(JSONKey.COMMAND, new Integer(this.command));
        obj.put(JSONKey.OBJECT_TYPE, new Integer(this.object_type));
        obj.put(JSONKey.OBJECT_INSTANCE, new Integer(this.object_instance));
        obj.put(JSONKey.OBJECT_PROPERTY, new Integer(this.object_property));
        obj.put(JSONKey.VALUE, this.value);
        obj.put(JSONKey.CHECKSUM, new Long(this.checksum));
        return obj.toJSONString();
    }
}
