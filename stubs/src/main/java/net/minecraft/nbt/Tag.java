// Stand-in for Minecraft 1.21.1: an NBT value with its type id.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_STRING = 8;
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    /** A number or string value; copies of it are itself, being immutable. */
    record Value(byte getId, Object value) implements Tag {
        @Override
        public Tag copy() {
            return this;
        }
    }
}
