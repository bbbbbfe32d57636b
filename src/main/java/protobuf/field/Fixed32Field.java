/*
 * Stores one 32-bit field value plus the presence flag kept by MessageField, and sizes, reads and
 * writes it as a fixed four-byte protobuf field under wire type 5. Methods ending in Directly
 * ignore the stored value and flag and work on a boxed value that is passed in or returned
 * instead.
 */
package protobuf.field;

public final class Fixed32Field extends MessageField {
    public int value = 0;

    static {
        new Fixed32Field(0, false);
    }

    /**
     * An absent field adds 0 bytes; a present one costs its tag plus exactly four, whatever the
     * value.
     */
    public int computeSize(int fn) {
        return has() ?
                ProtoWriter.computeTagSize(fn) + 4
                : 0;
    }

    public int computeSizeDirectly(int fn, Object v) {
        int value = (int) v;

        return ProtoWriter.computeTagSize(fn) + 4;
    }

    public void copyFrom(CopyableField field) {
        Fixed32Field other = (Fixed32Field) field;
        this.setValueAndHas(other.value, other.has());
    }

    @Override
    public void clear(Object defaultValue) {
        // Any default that is not an Integer, null included, resets the value to 0.
        this.value = defaultValue instanceof Integer ? (int) defaultValue : 0;
        this.setHasFlag(false);
    }

    public void setValueAndHas(int value, boolean hasFlag) {
        this.value = value;
        this.setHasFlag(hasFlag);
    }

    public void readFrom(ProtoReader reader) {
        this.value = reader.readFixed32();
        this.setHasFlag(true);
    }

    public Object readFromDirectly(ProtoReader reader) {
        return reader.readFixed32();
    }

    public void writeTo(ProtoWriter writer, int fn) throws ProtoWriter.WriteException {
        if (this.has()) {
            int value = this.value;
            writer.writeTag(WireFormat.makeTag(fn, 5));
            writer.writeFixed32(value);
        }
    }

    public void writeToDirectly(ProtoWriter writer, int fn, Object v) throws ProtoWriter.WriteException {
        writer.writeTag(WireFormat.makeTag(fn, 5));
        writer.writeFixed32((int) v);
    }

    public Fixed32Field(int value, boolean hasFlag) {
        this.setValueAndHas(value, hasFlag);
    }
}
