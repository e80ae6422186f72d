package protocol;

/**
 * One received notification: the reply and the request it answers (both null unless they were
 * paired), and the raw hex text as it arrived.
 */
public class BatteryPacket {
    public Frame request;
    public Frame response;
    public String text;
}
