// Stand-in for the game class class_3417 (sound/SoundEvents): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** sound/SoundEvents */
public class class_3417 {
    public class_3417() {  }
    /**
     * Each sound here is a bare new object with no identifier and no registration, unlike the
     * game, where every entry of this class is a registered sound event with its own id.
     */
    public static final class_3414 field_14574 = new class_3414();
    public static final class_3414 field_14589 = new class_3414();
    public static final class_3414 field_14600 = new class_3414();
    public static final class_3414 field_14624 = new class_3414();
    public static final class_3414 field_14625 = new class_3414();
    public static final class_3414 field_14627 = new class_3414();
    public static final class_3414 field_14706 = new class_3414();
    public static final class_3414 field_14709 = new class_3414();
    public static final class_3414 field_14731 = new class_3414();
    public static final class_3414 field_14741 = new class_3414();
    public static final class_3414 field_14766 = new class_3414();
    public static final class_3414 field_14793 = new class_3414();
    public static final class_3414 field_14808 = new class_3414();
    public static final class_3414 field_14823 = new class_3414();
    public static final class_3414 field_14840 = new class_3414();
    public static final class_3414 field_14846 = new class_3414();
    public static final class_3414 field_14861 = new class_3414();
    public static final class_3414 field_14867 = new class_3414();
    public static final class_3414 field_14871 = new class_3414();
    public static final class_3414 field_14879 = new class_3414();
    public static final class_3414 field_14982 = new class_3414();
    public static final class_3414 field_15015 = new class_3414();
    public static final class_3414 field_15016 = new class_3414();
    public static final class_3414 field_15026 = new class_3414();
    public static final class_3414 field_15075 = new class_3414();
    public static final class_3414 field_15150 = new class_3414();
    public static final class_3414 field_15191 = new class_3414();
    public static final class_3414 field_15197 = new class_3414();
    public static final class_3414 field_15204 = new class_3414();
    public static final class_3414 field_15239 = new class_3414();
    public static final class_3414 field_17603 = new class_3414();
    public static final class_3414 field_17604 = new class_3414();
    public static final class_3414 field_19149 = new class_3414();
    public static final class_3414 field_20614 = new class_3414();
    public static final class_3414 field_22463 = new class_3414();
    public static final class_3414 field_26941 = new class_3414();
    public static final class_3414 field_26980 = new class_3414();
    public static final class_3414 field_38068 = new class_3414();
    public static final class_3414 field_48793 = new class_3414();
    public static final class_3414 field_48799 = new class_3414();
}
