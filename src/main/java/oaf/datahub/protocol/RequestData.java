package oaf.datahub.protocol;

/**
 * A command for the reader: its two-byte instruction and its body. Posted on the EventBus, it is
 * framed and sent by RequestSession.
 */
public class RequestData {
    private final byte[] instruction;
    private final byte[] params;

    public RequestData(byte[] instruction, byte[] params) {
        this.instruction = instruction;
        this.params = params;
    }

    public byte[] getInstruction() { return instruction; }

    public byte[] getParams() { return params; }
}
