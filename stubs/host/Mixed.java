// Stand-in for the loader's part of Fabric Loader (the mixins, applied before any of the mod runs); never packed into the
// mod's jar. There is no mixin runtime here, so this class loader loads the stand-ins and the mod (and, in a test run,
// the tests) a second time, with the members of each mixin that the mod's mixin configs list (mcfriend.mixins.json and,
// as in a client, mcfriend.client.mixins.json) merged into its target class: its interfaces, its own fields with their
// initial values, its handler methods, and the accessor and invoker methods of the accessor interfaces. Nothing is
// injected: no handler runs where its @Inject or @Redirect would; a test calls one itself (call). The start runs
// inside this loader (loader); test bodies run inside it through run, with their game in the folder
// "mixed" of the game folder.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class Mixed extends ClassLoader {
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";
    private static final String MUTABLE = "Lorg/spongepowered/asm/mixin/Mutable;";

    private static Mixed loader;

    /** Mixin classes by the internal name of their target, in the order the config lists them. */
    private final Map<String, List<ClassNode>> mixins = new HashMap<>();

    private Mixed(ClassLoader parent) {
        super(parent);
        for (String file : List.of("mcfriend.mixins.json", "mcfriend.client.mixins.json")) {
            JsonObject config = JsonParser.parseString(text(file)).getAsJsonObject();
            String pkg = config.get("package").getAsString();
            for (String side : List.of("mixins", "client", "server")) {
                if (!config.has(side)) continue;
                for (JsonElement name : config.getAsJsonArray(side)) {
                    ClassNode mixin = node(bytes((pkg + "." + name.getAsString()).replace('.', '/') + ".class"));
                    for (String target : targets(mixin)) mixins.computeIfAbsent(target, t -> new ArrayList<>()).add(mixin);
                }
            }
        }
    }

    /** The one mixed loader, over the class path that loaded this class. */
    public static synchronized Mixed loader() {
        if (loader == null) loader = new Mixed(Mixed.class.getClassLoader());
        return loader;
    }

    /** Runs a static no-argument method of a test class inside the mixed game, whose game folder is then the folder "mixed" of the game folder. */
    public static synchronized void run(Class<?> test, String body) throws Throwable {
        if (loader == null) {
            loader();
            // Its game keeps its files (config, pages, panel addresses) in a folder of its own, apart from the other game's.
            String dir = System.getProperty("fabric.gameDir", "");
            System.setProperty("fabric.gameDir", Path.of(dir).toAbsolutePath().resolve("mixed").toString());
            try {
                loader.loadClass("net.fabricmc.loader.api.FabricLoader").getMethod("getInstance").invoke(null);
            } finally {
                System.setProperty("fabric.gameDir", dir);
            }
        }
        Method m = loader.loadClass(test.getName()).getDeclaredMethod(body);
        m.setAccessible(true);
        try {
            m.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Calls a handler merged into the class of {@code self} (or a superclass) with the given arguments. */
    public static Object call(Object self, String handler, Object... args) {
        return invoke(self.getClass(), self, handler, args);
    }

    /** Calls a static handler merged into the target class. */
    public static Object callStatic(Class<?> target, String handler, Object... args) {
        return invoke(target, null, handler, args);
    }

    private static Object invoke(Class<?> c, Object self, String handler, Object[] args) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (!m.getName().equals(handler) || m.getParameterCount() != args.length) continue;
                m.setAccessible(true);
                try {
                    return m.invoke(self, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error r) throw r;
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no handler " + handler + " in " + c.getName());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                String file = name.replace('.', '/') + ".class";
                URL where = getParent().getResource(file);
                // Only classes from the build's class folders (stand-ins, mod, tests) are loaded again; libraries are shared.
                if (where == null || !"file".equals(where.getProtocol()) || name.startsWith(Mixed.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                String internal = name.replace('.', '/');
                byte[] b = bytes(file);
                if (mixins.containsKey(internal)) b = merge(internal, b);
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private byte[] merge(String internal, byte[] bytes) {
        ClassNode target = node(bytes);
        for (ClassNode mixin : mixins.get(internal)) {
            if ((mixin.access & Opcodes.ACC_INTERFACE) != 0) accessors(target, mixin);
            else members(target, mixin);
        }
        ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(out);
        return out.toByteArray();
    }

    /** The mixin's interfaces, own fields and methods, its name read as the target's; its field initial values go into the target's constructors. */
    private static void members(ClassNode target, ClassNode original) {
        ClassNode mixin = new ClassNode();
        original.accept(new ClassRemapper(mixin, new SimpleRemapper(original.name, target.name)));
        for (String i : mixin.interfaces) if (!target.interfaces.contains(i)) target.interfaces.add(i);
        for (FieldNode f : mixin.fields) {
            if (!has(f.invisibleAnnotations, f.visibleAnnotations, SHADOW)) target.fields.add(f);
        }
        for (MethodNode m : mixin.methods) {
            if (m.name.equals("<init>")) {
                initialValues(target, m);
            } else if (!m.name.equals("<clinit>") && (m.access & Opcodes.ACC_ABSTRACT) == 0
                    && !has(m.invisibleAnnotations, m.visibleAnnotations, SHADOW)) {
                target.methods.removeIf(t -> t.name.equals(m.name) && t.desc.equals(m.desc));
                target.methods.add(m);
            }
        }
    }

    /** What the mixin's constructor does after its super call (its fields' initial values), copied after each super call of the target. */
    private static void initialValues(ClassNode target, MethodNode init) {
        InsnList values = new InsnList();
        Map<LabelNode, LabelNode> labels = new HashMap<>();
        boolean after = false;
        for (AbstractInsnNode i : init.instructions) {
            if (!after) {
                after = i instanceof MethodInsnNode call && call.getOpcode() == Opcodes.INVOKESPECIAL && call.name.equals("<init>");
                continue;
            }
            if (i instanceof LabelNode || i instanceof LineNumberNode || i instanceof FrameNode || i.getOpcode() == Opcodes.RETURN) continue;
            if (i instanceof JumpInsnNode) throw new IllegalStateException("field values with branches in " + target.name);
            values.add(i.clone(labels));
        }
        if (values.size() == 0) return;
        for (MethodNode m : target.methods) {
            if (!m.name.equals("<init>")) continue;
            for (AbstractInsnNode i : m.instructions) {
                if (i instanceof MethodInsnNode call && call.getOpcode() == Opcodes.INVOKESPECIAL && call.name.equals("<init>")
                        && (call.owner.equals(target.superName) || call.owner.equals(target.name))) {
                    if (call.owner.equals(target.superName)) {
                        InsnList copy = new InsnList();
                        for (AbstractInsnNode v : values) copy.add(v.clone(labels));
                        m.instructions.insert(call, copy);
                    }
                    break;
                }
            }
        }
    }

    /** An accessor interface: the target implements it, each accessor reads or writes its field, each invoker calls its method. */
    private static void accessors(ClassNode target, ClassNode mixin) {
        target.interfaces.add(mixin.name);
        for (MethodNode m : mixin.methods) {
            AnnotationNode accessor = annotation(m, ACCESSOR), invoker = annotation(m, INVOKER);
            if (accessor == null && invoker == null) continue;
            String member = (String) value(accessor != null ? accessor : invoker);
            Type[] args = Type.getArgumentTypes(m.desc);
            Type result = Type.getReturnType(m.desc);
            MethodNode impl = new MethodNode(Opcodes.ACC_PUBLIC, m.name, m.desc, null, null);
            InsnList code = impl.instructions;
            if (accessor != null) {
                FieldNode f = target.fields.stream().filter(x -> x.name.equals(member)).findFirst().orElse(null);
                if (f == null) continue;
                if (annotation(m, MUTABLE) != null) f.access &= ~Opcodes.ACC_FINAL;
                boolean stat = (f.access & Opcodes.ACC_STATIC) != 0;
                if (!stat) code.add(new VarInsnNode(Opcodes.ALOAD, 0));
                if (args.length == 0) {
                    code.add(new FieldInsnNode(stat ? Opcodes.GETSTATIC : Opcodes.GETFIELD, target.name, f.name, f.desc));
                    code.add(new InsnNode(result.getOpcode(Opcodes.IRETURN)));
                } else {
                    code.add(new VarInsnNode(args[0].getOpcode(Opcodes.ILOAD), 1));
                    code.add(new FieldInsnNode(stat ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, target.name, f.name, f.desc));
                    code.add(new InsnNode(Opcodes.RETURN));
                }
            } else {
                MethodNode called = target.methods.stream().filter(x -> x.name.equals(member) && x.desc.equals(m.desc))
                        .findFirst().orElse(null);
                if (called == null) continue;
                boolean stat = (called.access & Opcodes.ACC_STATIC) != 0;
                if (!stat) code.add(new VarInsnNode(Opcodes.ALOAD, 0));
                int slot = 1;
                for (Type a : args) {
                    code.add(new VarInsnNode(a.getOpcode(Opcodes.ILOAD), slot));
                    slot += a.getSize();
                }
                int op = stat ? Opcodes.INVOKESTATIC : (called.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
                code.add(new MethodInsnNode(op, target.name, member, m.desc, false));
                code.add(new InsnNode(result.getOpcode(Opcodes.IRETURN)));
            }
            target.methods.add(impl);
        }
    }

    /** The internal names of the classes a mixin names in @Mixin. */
    @SuppressWarnings("unchecked")
    private static List<String> targets(ClassNode mixin) {
        List<String> names = new ArrayList<>();
        AnnotationNode a = annotation(mixin.invisibleAnnotations, mixin.visibleAnnotations, MIXIN);
        for (int i = 0; a != null && a.values != null && i < a.values.size(); i += 2) {
            Object v = a.values.get(i + 1);
            if (a.values.get(i).equals("value")) for (Type t : (List<Type>) v) names.add(t.getInternalName());
            if (a.values.get(i).equals("targets")) for (String t : (List<String>) v) names.add(t.replace('.', '/'));
        }
        return names;
    }

    private static AnnotationNode annotation(MethodNode m, String desc) {
        return annotation(m.invisibleAnnotations, m.visibleAnnotations, desc);
    }

    private static AnnotationNode annotation(List<AnnotationNode> a, List<AnnotationNode> b, String desc) {
        for (List<AnnotationNode> list : List.of(a == null ? List.<AnnotationNode>of() : a, b == null ? List.<AnnotationNode>of() : b)) {
            for (AnnotationNode n : list) if (n.desc.equals(desc)) return n;
        }
        return null;
    }

    private static boolean has(List<AnnotationNode> a, List<AnnotationNode> b, String desc) {
        return annotation(a, b, desc) != null;
    }

    private static Object value(AnnotationNode a) {
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) {
            if (a.values.get(i).equals("value")) return a.values.get(i + 1);
        }
        return null;
    }

    private static ClassNode node(byte[] bytes) {
        ClassNode n = new ClassNode();
        new ClassReader(bytes).accept(n, 0);
        return n;
    }

    private byte[] bytes(String resource) {
        try (InputStream in = getParent().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("not on the class path: " + resource);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String text(String resource) {
        return new String(bytes(resource), StandardCharsets.UTF_8);
    }
}
