/*
 * Keeps a list of nested messages for a repeated protobuf field, with no presence flag: an empty
 * list sizes to 0 and writes nothing. Sizing and writing hand each element to its own
 * computeSizeDirectly and writeToDirectly with the same field number, so every element becomes its
 * own tagged entry. Each readFrom call reads one message into a new instance of messageClass and
 * appends it. The list starts as the shared immutable empty list, and getMutableValues swaps in an
 * ArrayList before any addition.
 */
package protobuf.field;

import com.tencent.mobileqq.pb.MessageMicro;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class RepeatedMessageField<T extends MessageMicro<T>> extends CopyableField {
    public final Class<T> messageClass;
    /**
     * Adding to this initial list throws UnsupportedOperationException, so additions go through
     * getMutableValues.
     */
    public List<T> values = Collections.emptyList();

    public int computeSize(int fn) {
        int totalLen = 0;

        T msg;
        for (Iterator iterator = this.values.iterator(); iterator.hasNext(); totalLen += msg.computeSizeDirectly(fn, msg)) {
            msg = (T) iterator.next();
        }

        return totalLen;
    }

    public int computeSizeDirectly(int fn, Object v) {
        int totalLen = 0;

        MessageMicro msg;
        for (Iterator iterator = ((List) v).iterator(); iterator.hasNext(); totalLen += msg.computeSizeDirectly(fn, msg)) {
            msg = (MessageMicro) iterator.next();
        }

        return totalLen;
    }

    /**
     * Reuses this list's existing element objects: the list is resized to the source's length,
     * then each element copies its counterpart.
     */
    public void copyFrom(CopyableField field) {
        RepeatedMessageField other = (RepeatedMessageField) field;
        List<T> list;
        if (other.values.isEmpty()) {
            list = Collections.emptyList();
            this.values = list;
        } else {
            list = this.getMutableValues();
            // New elements are created from the runtime class of the source's first item, not from
            // messageClass.
            Class itemClass = other.getItem(0).getClass();

            int i;
            // With 3 source items and 1 here, differNum is 2 and two instances are appended; with
            // 5 here, the items at indexes 3 and 4 are removed.
            int differNum = other.values.size() - list.size();
            if (differNum > 0) {
                for (i = 0; i < differNum; ++i) {
                    try {
                        // If instantiation fails the exception is only printed and no item is
                        // added, so the loop below copies only as many items as the list holds.
                        list.add((T) itemClass.newInstance());
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } else if (differNum < 0) {
                list.subList(other.values.size(), list.size()).clear();
            }

            for (i = 0; i < list.size(); ++i) {
                list.get(i).copyFrom((T) other.values.get(i));
            }
        }
    }

    @Override
    public void clear(Object defaultValue) {
        this.values = Collections.emptyList();
    }

    public T getItem(int i) {
        return this.values.get(i);
    }

    public List<T> getMutableValues() {
        // Identity test against the shared empty list; a list stored by setValues is returned as
        // is, so it must accept additions if addItem or readFrom follow.
        if (this.values == Collections.emptyList()) {
            this.values = new ArrayList<>();
        }
        return this.values;
    }

    public void addItem(T item) {
        this.getMutableValues().add(item);
    }

    public void addAllItems(Collection<T> items) {
        this.getMutableValues().addAll(items);
    }

    public void setValues(List<T> messageMicroList) {
        this.values = messageMicroList;
    }

    public void readFrom(ProtoReader reader) {
        try {
            T dest = this.messageClass.newInstance();
            reader.readMessage(dest);
            this.getMutableValues().add(dest);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public Object readFromDirectly(ProtoReader reader) {
        // Always throws; elements must be read one at a time with readFrom.
        throw new RuntimeException("PBRepeatField not support readFromDirectly method.");
    }

    public void writeTo(ProtoWriter writer, int fn) throws UnsupportedEncodingException, ProtoWriter.WriteException {
        Iterator iterator = this.values.iterator();

        MessageMicro msg;
        while (iterator.hasNext()) {
            msg = (MessageMicro) iterator.next();
            msg.writeToDirectly(writer, fn, msg);
        }

    }

    public void writeToDirectly(ProtoWriter writer, int fn, Object v) throws UnsupportedEncodingException, ProtoWriter.WriteException {
        Iterator iterator = ((List) v).iterator();

        MessageMicro msg;
        while (iterator.hasNext()) {
            msg = (MessageMicro) iterator.next();
            msg.writeToDirectly(writer, fn, msg);
        }

    }


    public RepeatedMessageField(Class<T> messageClass) {
        this.messageClass = messageClass;
    }
}
