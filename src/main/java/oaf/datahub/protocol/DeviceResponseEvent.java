package oaf.datahub.protocol;

/**
 * The reader's answer to one command: the command's instruction and the body of the answer (empty
 * when the reader did not answer). DeviceResponseHandler turns it into the result of the command.
 */
public class DeviceResponseEvent {
    private final byte[] instruction;
    private final byte[] receiveData;

    public DeviceResponseEvent(byte[] instruction, byte[] receiveData) {
        this.instruction = instruction;
        this.receiveData = receiveData;
    }

    public byte[] getInstruction() { return instruction; }

    public byte[] getReceiveData() { return receiveData; }
}
