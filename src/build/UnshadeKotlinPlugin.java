/*
 * Copies a jar entry by entry into a new jar and moves the relocated IntelliJ package prefix back
 * to its plain form. main walks the input zip stream. Class files go through rewriteClass, which
 * parses only the constant pool and passes each UTF8 entry through replace twice, first in slash
 * form and then in dot form. Other non-directory entries get the same byte replacement over their
 * whole content. Entry names are rewritten as well, so file paths and the class references inside
 * them stay in step. Each output ZipEntry is built from the name alone, so only names and bytes
 * carry over.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.zip.*;

/**
 * kotlin-android-extensions (and other Gradle-oriented Kotlin compiler plugins) are built against
 * kotlin-compiler-embeddable, where IntelliJ classes are relocated to org.jetbrains.kotlin.com.intellij.
 * kotlin-maven-plugin runs the unshaded kotlin-compiler, so we undo the relocation by rewriting the
 * UTF8 entries of every class file's constant pool. Usage: java UnshadeKotlinPlugin.java in.jar out.jar
 */
public class UnshadeKotlinPlugin {
    /**
     * The slash form matches internal class names and descriptors; the dot form below matches
     * names written with dots, as in plain-text entries or string constants.
     */
    static final byte[] FROM = "org/jetbrains/kotlin/com/intellij".getBytes(StandardCharsets.US_ASCII);
    static final byte[] TO = "com/intellij".getBytes(StandardCharsets.US_ASCII);
    static final byte[] FROM_DOT = "org.jetbrains.kotlin.com.intellij".getBytes(StandardCharsets.US_ASCII);
    static final byte[] TO_DOT = "com.intellij".getBytes(StandardCharsets.US_ASCII);

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        // getParent is taken on the absolute path, so a bare name such as out.jar still has a
        // parent directory to create.
        Files.createDirectories(out.toAbsolutePath().getParent());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(out.toFile()))) {
            // readAllBytes after getNextEntry reads only the current entry, because the zip stream
            // stops each read at the entry boundary.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                String name = e.getName();
                // A UTF8 constant carries a length prefix that must change with the string, so a
                // raw byte replace over a class file would leave that length wrong.
                if (name.endsWith(".class")) data = rewriteClass(data);
                else if (!e.isDirectory()) data = replace(replace(data, FROM, TO), FROM_DOT, TO_DOT);
                // The path prefix is replaced as text, so
                // org/jetbrains/kotlin/com/intellij/psi/X.class becomes com/intellij/psi/X.class
                // and matches the class names rewritten inside.
                name = name.replace("org/jetbrains/kotlin/com/intellij", "com/intellij");
                zo.putNextEntry(new ZipEntry(name));
                zo.write(data);
                zo.closeEntry();
            }
        }
    }

    /**
     * Rebuilds a class file with the UTF8 strings of its constant pool rewritten and copies every
     * other byte unchanged. Pool indices run from 1 to count-1, so the loop starts at 1. Each tag
     * fixes how many bytes follow it, which keeps the parser aligned on the next entry.
     */
    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());          // magic
        out.writeInt(in.readInt());          // minor + major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    s = replace(replace(s, FROM, TO), FROM_DOT, TO_DOT);
                    out.writeShort(s.length);
                    out.write(s);
                    break;
                }
                // These tags carry a single two-byte index: class, string, method type, module and
                // package.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // A method handle is one kind byte followed by a two-byte reference index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // These tags have four-byte bodies: integer, float, the field, method and
                // interface-method refs, name-and-type, and dynamic and invokedynamic, which hold
                // two indices each.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Long and double take two pool slots, so i is advanced one extra step. Without it
                // the loop would read one entry past the pool.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // An unknown tag has no known size, so parsing cannot continue.
                default: throw new IOException("bad constant pool tag " + tag);
            }
        }
        in.transferTo(out);                  // rest of the class file has no absolute offsets into the pool
        out.flush();
        return bo.toByteArray();
    }

    /**
     * Returns s with each non-overlapping match of from replaced by to, scanning left to right.
     * The buffer is allocated only on the first match, so with no match the same array comes back.
     * Example: in "a/" + FROM + "/b", a match is found at i=2. The two bytes before it are copied,
     * "com/intellij" is written, last moves past the match, and "/b" is appended at the end,
     * giving a/com/intellij/b.
     */
    static byte[] replace(byte[] s, byte[] from, byte[] to) {
        ByteArrayOutputStream o = null;
        int last = 0;
        outer:
        for (int i = 0; i + from.length <= s.length; i++) {
            for (int j = 0; j < from.length; j++) if (s[i + j] != from[j]) continue outer;
            if (o == null) o = new ByteArrayOutputStream(s.length);
            o.write(s, last, i - last);
            o.write(to, 0, to.length);
            last = i + from.length;
            // Setting i to last-1 lets the loop's i++ resume just after the match, so matches
            // never overlap.
            i = last - 1;
        }
        if (o == null) return s;
        o.write(s, last, s.length - last);
        return o.toByteArray();
    }
}
