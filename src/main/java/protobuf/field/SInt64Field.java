/*
 * Holds one signed 64-bit value with a presence flag and encodes it as a protobuf varint under
 * wire type 0 after ZigZag mapping, so values near zero of either sign stay short. Every size and
 * write path applies (n << 1) ^ (n >> 63) before measuring or writing, and both read paths undo
 * it.
 */
package protobuf.field;

public final class SInt64Field extends MessageField {
    public long value = 0;

    static {
        new SInt64Field(0, false);
    }

    /**
     * With value -1, (-1 << 1) is -2, -1 >> 63 is -1, and -2 ^ -1 is 1, a one-byte varint; value 1
     * maps to 2.
     */
    public int computeSize(int fn) {
        return has() ?
                ProtoWriter.computeTagSize(fn) + ProtoWriter.computeInt64SizeNoTag((this.value << 1) ^ (this.value >> 63))
                : 0;
    }

    public int computeSizeDirectly(int fn, Object v) {
        long variantInt64 = (long) v;

        return ProtoWriter.computeTagSize(fn) + ProtoWriter.computeInt64SizeNoTag((variantInt64 << 1) ^ (variantInt64 >> 63));
    }

    public void copyFrom(CopyableField field) {
        SInt64Field other = (SInt64Field) field;
        this.setValueAndHas(other.value, other.has());
    }

    @Override
    public void clear(Object defaultValue) {
        this.value = defaultValue instanceof Long ? (long) defaultValue : (long) 0;
        this.setHasFlag(false);
    }

    public void setValueAndHas(long value, boolean hasFlag) {
        this.value = value;
        this.setHasFlag(hasFlag);
    }

    public void readFrom(ProtoReader reader) {
        // The unsigned shift below matters: raw -1 (all bits set) decodes to Long.MIN_VALUE,
        // whereas >> would give 0; raw 3 decodes to -2.
        long zigzag = reader.readInt64();

        // zigzag decoding
        this.value = (-(zigzag & 1)) ^ ((zigzag >>> 1));
        this.setHasFlag(true);
    }

    public Object readFromDirectly(ProtoReader reader) {
        long zigzag = reader.readInt64();

        return (-(zigzag & 1)) ^ ((zigzag >>> 1));
    }

    public void writeTo(ProtoWriter writer, int fn) throws ProtoWriter.WriteException {
        if (this.has()) {
            long value = this.value;
            writer.writeTag(WireFormat.makeTag(fn, 0));
            writer.writeInt64((value << 1) ^ (value >> 63));
        }
    }

    public void writeToDirectly(ProtoWriter writer, int fn, Object v) throws ProtoWriter.WriteException {
        long value = (long) v;
        writer.writeTag(WireFormat.makeTag(fn, 0));
        writer.writeInt64((value << 1) ^ (value >> 63));
    }

    public SInt64Field(long value, boolean hasFlag) {
        this.setValueAndHas(value, hasFlag);
    }
}
