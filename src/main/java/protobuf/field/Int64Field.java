/*
 * Holds one 64-bit integer with a presence flag and encodes it as a protobuf varint under wire
 * type 0, so its size depends on the value. setValue and readFrom both mark the field present,
 * while setValueAndHas lets copyFrom carry an unset state across. The Directly methods work on a
 * boxed Long argument instead of the stored value and skip the flag.
 */
package protobuf.field;

public final class Int64Field extends MessageField {
    public long value = 0;

    static {
        new Int64Field(0, false);
    }

    public int computeSize(int fn) {
        return has() ?
                ProtoWriter.computeTagSize(fn) + ProtoWriter.computeInt64SizeNoTag(this.value)
                : 0;
    }

    public int computeSizeDirectly(int fn, Object v) {
        // The cast needs a Long; a boxed Integer throws ClassCastException.
        return ProtoWriter.computeTagSize(fn) + ProtoWriter.computeInt64SizeNoTag((long) v);
    }

    public void copyFrom(CopyableField field) {
        Int64Field other = (Int64Field) field;
        this.setValueAndHas(other.value, other.has());
    }

    @Override
    public void clear(Object defaultValue) {
        // Only a Long default is used, so an Integer default such as 5 resets the value to 0.
        this.value = defaultValue instanceof Long ? (long) defaultValue : (long) 0;
        this.setHasFlag(false);
    }

    public void setValueAndHas(long value, boolean hasFlag) {
        this.value = value;
        this.setHasFlag(hasFlag);
    }

    public void setValue(long value) {
        this.setValueAndHas(value, true);
    }

    public void readFrom(ProtoReader reader) {
        this.setValue(reader.readInt64());
    }

    public Object readFromDirectly(ProtoReader reader) {
        return reader.readInt64();
    }

    public void writeTo(ProtoWriter writer, int fn) throws ProtoWriter.WriteException {
        if (this.has()) {
            long value = this.value;
            writer.writeTag(WireFormat.makeTag(fn, 0));
            writer.writeInt64(value);
        }
    }

    public void writeToDirectly(ProtoWriter writer, int fn, Object v) throws ProtoWriter.WriteException {
        writer.writeTag(WireFormat.makeTag(fn, 0));
        writer.writeInt64((long) v);
    }

    public Int64Field(long value, boolean hasFlag) {
        this.setValueAndHas(value, hasFlag);
    }
}
