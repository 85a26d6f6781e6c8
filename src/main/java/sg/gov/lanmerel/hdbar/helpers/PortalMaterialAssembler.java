/*
 * Adapts PortalMaterial.assemble to the one-argument Function that thenApplyAsync takes in
 * PortalMaterial.build. Build constructs it with its 67 futures in array order, and allOf(f)
 * completes with a null Void once every future has ended. Apply then passes the stored futures
 * plus that argument on to assemble, whose joins therefore never block. Slot k carries build's
 * f[k]: 0 is the portal model, 1 the door model, 2 to 16 the floor options, 17 to 31 the wall
 * options, and 32 to 66 the single-option parts, five maps each in MAPS order. The class is a raw
 * Function, so its input and output are Object and build's use of it is unchecked.
 */
package sg.gov.lanmerel.hdbar.helpers;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * A Function that holds 67 futures and, on apply, passes them all to
 * PortalMaterial.assemble together with its argument.
 */
public final class PortalMaterialAssembler implements Function {
    /**
     * The fields are declared in text order (f$0, f$1, f$10, …), not in numeric order. Only the
     * numeric suffix decides the argument slot.
     */
    public final CompletableFuture f$0;
    /**
     * Slot 1 is the door model; assemble returns null when this slot or slot 0 joins to null.
     */
    public final CompletableFuture f$1;
    /**
     * Slot 10 is in floor option 1 (slots 7 to 11) at map index 3 in MAPS order, which is the
     * roughness map.
     */
    public final CompletableFuture f$10;
    public final CompletableFuture f$11;
    public final CompletableFuture f$12;
    public final CompletableFuture f$13;
    public final CompletableFuture f$14;
    public final CompletableFuture f$15;
    public final CompletableFuture f$16;
    public final CompletableFuture f$17;
    public final CompletableFuture f$18;
    public final CompletableFuture f$19;
    /**
     * Slot 2 opens the floor block: floor option 0, base colour map.
     */
    public final CompletableFuture f$2;
    /**
     * Slot 20 is in wall option 0 (slots 17 to 21) at map index 3, which is roughness.
     */
    public final CompletableFuture f$20;
    public final CompletableFuture f$21;
    public final CompletableFuture f$22;
    public final CompletableFuture f$23;
    public final CompletableFuture f$24;
    public final CompletableFuture f$25;
    public final CompletableFuture f$26;
    public final CompletableFuture f$27;
    public final CompletableFuture f$28;
    public final CompletableFuture f$29;
    /**
     * Slot 3 is floor option 0's metallic map.
     */
    public final CompletableFuture f$3;
    public final CompletableFuture f$30;
    public final CompletableFuture f$31;
    public final CompletableFuture f$32;
    public final CompletableFuture f$33;
    /**
     * Slot 34 is the normal map of PARTS[0], ceiling_exterior_tex, whose five maps fill slots 32
     * to 36.
     */
    public final CompletableFuture f$34;
    public final CompletableFuture f$35;
    public final CompletableFuture f$36;
    /**
     * Slot 37 starts PARTS[1], door_tex1, the part that assemble also looks up in the door model.
     */
    public final CompletableFuture f$37;
    public final CompletableFuture f$38;
    public final CompletableFuture f$39;
    public final CompletableFuture f$4;
    public final CompletableFuture f$40;
    public final CompletableFuture f$41;
    public final CompletableFuture f$42;
    public final CompletableFuture f$43;
    public final CompletableFuture f$44;
    /**
     * PARTS[2] (door_tex) holds slots 42 to 46, so slot 45 is its roughness map.
     */
    public final CompletableFuture f$45;
    public final CompletableFuture f$46;
    public final CompletableFuture f$47;
    public final CompletableFuture f$48;
    public final CompletableFuture f$49;
    /**
     * Slot 5 is floor option 0's roughness map, the fourth of slots 2 to 6.
     */
    public final CompletableFuture f$5;
    /**
     * Slot 50 is the roughness map of the drain, frame, pipe and window part, which fills slots 47
     * to 51.
     */
    public final CompletableFuture f$50;
    public final CompletableFuture f$51;
    public final CompletableFuture f$52;
    public final CompletableFuture f$53;
    public final CompletableFuture f$54;
    public final CompletableFuture f$55;
    public final CompletableFuture f$56;
    public final CompletableFuture f$57;
    public final CompletableFuture f$58;
    /**
     * Slot 59 is ramp_tex's normal map; the ramp holds slots 57 to 61.
     */
    public final CompletableFuture f$59;
    public final CompletableFuture f$6;
    public final CompletableFuture f$60;
    public final CompletableFuture f$61;
    /**
     * Slot 62 starts ubar_tex, the last of the PARTS blocks.
     */
    public final CompletableFuture f$62;
    public final CompletableFuture f$63;
    public final CompletableFuture f$64;
    public final CompletableFuture f$65;
    /**
     * Slot 66 is ubar_tex's occlusion map, the last index of build's 67-entry array.
     */
    public final CompletableFuture f$66;
    public final CompletableFuture f$7;
    public final CompletableFuture f$8;
    /**
     * Slot 9 is floor option 1's normal map: 7 is base colour, 8 metallic, 9 normal.
     */
    public final CompletableFuture f$9;

    /**
     * Takes the futures by position only and checks none of them; because assemble joins every
     * slot, a null future would throw a NullPointerException there and fail build's result.
     */
    public PortalMaterialAssembler(CompletableFuture completableFuture, CompletableFuture completableFuture2, CompletableFuture completableFuture3, CompletableFuture completableFuture4, CompletableFuture completableFuture5, CompletableFuture completableFuture6, CompletableFuture completableFuture7, CompletableFuture completableFuture8, CompletableFuture completableFuture9, CompletableFuture completableFuture10, CompletableFuture completableFuture11, CompletableFuture completableFuture12, CompletableFuture completableFuture13, CompletableFuture completableFuture14, CompletableFuture completableFuture15, CompletableFuture completableFuture16, CompletableFuture completableFuture17, CompletableFuture completableFuture18, CompletableFuture completableFuture19, CompletableFuture completableFuture20, CompletableFuture completableFuture21, CompletableFuture completableFuture22, CompletableFuture completableFuture23, CompletableFuture completableFuture24, CompletableFuture completableFuture25, CompletableFuture completableFuture26, CompletableFuture completableFuture27, CompletableFuture completableFuture28, CompletableFuture completableFuture29, CompletableFuture completableFuture30, CompletableFuture completableFuture31, CompletableFuture completableFuture32, CompletableFuture completableFuture33, CompletableFuture completableFuture34, CompletableFuture completableFuture35, CompletableFuture completableFuture36, CompletableFuture completableFuture37, CompletableFuture completableFuture38, CompletableFuture completableFuture39, CompletableFuture completableFuture40, CompletableFuture completableFuture41, CompletableFuture completableFuture42, CompletableFuture completableFuture43, CompletableFuture completableFuture44, CompletableFuture completableFuture45, CompletableFuture completableFuture46, CompletableFuture completableFuture47, CompletableFuture completableFuture48, CompletableFuture completableFuture49, CompletableFuture completableFuture50, CompletableFuture completableFuture51, CompletableFuture completableFuture52, CompletableFuture completableFuture53, CompletableFuture completableFuture54, CompletableFuture completableFuture55, CompletableFuture completableFuture56, CompletableFuture completableFuture57, CompletableFuture completableFuture58, CompletableFuture completableFuture59, CompletableFuture completableFuture60, CompletableFuture completableFuture61, CompletableFuture completableFuture62, CompletableFuture completableFuture63, CompletableFuture completableFuture64, CompletableFuture completableFuture65, CompletableFuture completableFuture66, CompletableFuture completableFuture67) {
        // Each parameter n is stored in field f$(n-1): completableFuture to f$0,
        // completableFuture2 to f$1, up to completableFuture67 to f$66. The constructor's
        // parameter order is therefore the argument order used in apply. Reordering either list
        // would hand futures to the wrong slots.
        this.f$0 = completableFuture;
        // completableFuture2 is build's f[1], the door model.
        this.f$1 = completableFuture2;
        this.f$2 = completableFuture3;
        this.f$3 = completableFuture4;
        this.f$4 = completableFuture5;
        this.f$5 = completableFuture6;
        this.f$6 = completableFuture7;
        this.f$7 = completableFuture8;
        this.f$8 = completableFuture9;
        this.f$9 = completableFuture10;
        // The eleventh parameter is f[10]. It is stored as f$10 and read back in apply's eleventh
        // position, so assemble receives it as f10.
        this.f$10 = completableFuture11;
        this.f$11 = completableFuture12;
        this.f$12 = completableFuture13;
        this.f$13 = completableFuture14;
        this.f$14 = completableFuture15;
        this.f$15 = completableFuture16;
        this.f$16 = completableFuture17;
        this.f$17 = completableFuture18;
        this.f$18 = completableFuture19;
        this.f$19 = completableFuture20;
        // f[20] arrives as the 21st parameter, and the same shift by one holds for every
        // assignment here.
        this.f$20 = completableFuture21;
        this.f$21 = completableFuture22;
        this.f$22 = completableFuture23;
        this.f$23 = completableFuture24;
        this.f$24 = completableFuture25;
        this.f$25 = completableFuture26;
        this.f$26 = completableFuture27;
        this.f$27 = completableFuture28;
        this.f$28 = completableFuture29;
        this.f$29 = completableFuture30;
        this.f$30 = completableFuture31;
        this.f$31 = completableFuture32;
        this.f$32 = completableFuture33;
        this.f$33 = completableFuture34;
        this.f$34 = completableFuture35;
        this.f$35 = completableFuture36;
        // The 31st parameter, f[30], is wall option 2's roughness map (wall option 2 fills slots
        // 27 to 31).
        this.f$36 = completableFuture37;
        this.f$37 = completableFuture38;
        this.f$38 = completableFuture39;
        this.f$39 = completableFuture40;
        this.f$40 = completableFuture41;
        this.f$41 = completableFuture42;
        this.f$42 = completableFuture43;
        this.f$43 = completableFuture44;
        this.f$44 = completableFuture45;
        this.f$45 = completableFuture46;
        this.f$46 = completableFuture47;
        this.f$47 = completableFuture48;
        this.f$48 = completableFuture49;
        this.f$49 = completableFuture50;
        this.f$50 = completableFuture51;
        this.f$51 = completableFuture52;
        this.f$52 = completableFuture53;
        this.f$53 = completableFuture54;
        this.f$54 = completableFuture55;
        this.f$55 = completableFuture56;
        this.f$56 = completableFuture57;
        this.f$57 = completableFuture58;
        this.f$58 = completableFuture59;
        this.f$59 = completableFuture60;
        this.f$60 = completableFuture61;
        this.f$61 = completableFuture62;
        this.f$62 = completableFuture63;
        this.f$63 = completableFuture64;
        this.f$64 = completableFuture65;
        this.f$65 = completableFuture66;
        // The 67th and last parameter is f[66], ubar_tex's occlusion map; build's array has no
        // index beyond it.
        this.f$66 = completableFuture67;
    }

    /**
     * Runs on the main looper through build's Handler::post executor. Its return value, assemble's
     * PortalMaterial or null, becomes the value of build's future. Any exception thrown here
     * completes that future exceptionally, and build's exceptionally handler logs it and turns it
     * into null.
     */
    @Override
    public final Object apply(Object obj) {
        // The futures are forwarded in numeric order f$0 through f$66, followed by the argument.
        // The argument is cast to Void, so it must be null or a Void. Any other object throws
        // ClassCastException before the target is called.
        return PortalMaterial.assemble(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, this.f$16, this.f$17, this.f$18, this.f$19, this.f$20, this.f$21, this.f$22, this.f$23, this.f$24, this.f$25, this.f$26, this.f$27, this.f$28, this.f$29, this.f$30, this.f$31, this.f$32, this.f$33, this.f$34, this.f$35, this.f$36, this.f$37, this.f$38, this.f$39, this.f$40, this.f$41, this.f$42, this.f$43, this.f$44, this.f$45, this.f$46, this.f$47, this.f$48, this.f$49, this.f$50, this.f$51, this.f$52, this.f$53, this.f$54, this.f$55, this.f$56, this.f$57, this.f$58, this.f$59, this.f$60, this.f$61, this.f$62, this.f$63, this.f$64, this.f$65, this.f$66, (Void) obj);
    }
}
