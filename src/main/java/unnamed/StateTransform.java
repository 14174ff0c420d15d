/*
 * Applies one fixed boolean network to the words of a shared CipherState and rewrites those words
 * in place. Every step is a bitwise AND, OR, XOR or AND-NOT of two words, so each bit position is
 * evaluated on its own and the same circuit runs on every bit lane at once. Control runs in a
 * single straight line with no branches or loops. The fields serve as inputs, outputs and scratch
 * space, and a word's meaning changes each time it is reassigned, so the order of statements is
 * part of the result. The work comes in runs: a word is updated by XOR with a freshly built value
 * and then acts as the mask for the steps that follow it.
 */
package unnamed;

/**
 * Keeps no state of its own apart from the CipherState reference; all work rewrites that object's
 * fields, so two instances built on the same CipherState act on the same words.
 */
final class StateTransform implements BlockTransform
{
    /**
     * The object that permuteState reads and overwrites. It is shared with whoever passed it in,
     * so changes made here are visible to them, and calls running at the same time on one state
     * would interleave their writes with nothing to order them.
     */
    final CipherState state;

    /**
     * Stores the given reference without copying it; a null state is accepted here and fails with
     * a NullPointerException only on the first field access in permuteState.
     */
    StateTransform(CipherState state)
    {
        this.state = state;
    }

    // Fixed AND/OR/XOR/NOT network over the state words; key and iv are not read here.
    @Override
    public final void permuteState(byte[] key, byte[] iv)
    {
		// The first three steps compute w140 ^ (w164 & ~(w81 ^ w83)) from the incoming w83 and
		// w81. For one bit with w81=1, w83=0, w164=1 and w140=0, the inner XOR is 1, its inverse
		// is 0, the AND is 0 and the result is 0.
		state.w83 = state.w81 ^ state.w83;
		state.w83 = state.w164 & ~state.w83;
		state.w83 = state.w140 ^ state.w83;
		// Folds the value just built into w31; every step of the block below reads this updated
		// w31, not the one the method was called with.
		state.w31 = state.w83 ^ state.w31;
		// From here w83 holds w15 | w31, and it is not read again until it is XORed with the
		// w178-derived value much later, so steps added in between must not write w83.
		state.w83 = state.w15 | state.w31;
		// w140 and w81 hold the OR and the AND of w63 and w31. The XOR taken next into w155 is
		// also the XOR of those two values, because (a|b)^(a&b) = a^b for every bit.
		state.w140 = state.w63 | state.w31;
		state.w81= state.w31 & state.w63;
		state.w18 = state.w39 & state.w81;
		state.w155 = state.w63 ^ state.w31;
		state.w153 = state.w39 & ~state.w155;
		state.w153 = state.w140 ^ state.w153;
		// w48 becomes w155 ^ (w39 & w155), which equals w155 & ~w39: a bit with w155=1 and w39=1
		// gives 1^1=0, and with w39=0 it gives 1^0=1.
		state.w48 = state.w39 & state.w155;
		state.w48 = state.w155 ^ state.w48;
		state.w160 = state.w39 & ~state.w155;
		state.w95 = state.w155 ^ state.w39;
		state.w58 = state.w39 & ~state.w31;
		state.w178 = state.w39 & state.w31;
		state.w178 = state.w140 ^ state.w178;
		// Reads w81 while it still holds w31 & w63, which gives w31 & (w63 ^ w39) because AND
		// distributes over XOR. w81 is overwritten right after, so these two lines must stay
		// before that step; this w140 is left untouched until the w55 run combines it.
		state.w140 = state.w39 & state.w31;
		state.w140 = state.w81 ^ state.w140;
		state.w81 = state.w31 & state.w15;
		state.w179 = state.w63 & ~state.w31;
		state.w180 = state.w39 & ~state.w179;
		// Because w179 is w63 & ~w31, OR-ing in w31 gives w63 | w31; w147 is XORed with that value
		// in the next step.
		state.w181 = state.w179 | state.w31;
		state.w182 = state.w39 & state.w181;
		state.w182 = state.w179 ^ state.w182;
		state.w147 = state.w181 ^ state.w147;
		// w155 must still hold w63 ^ w31 here, because it is overwritten with a different value
		// two steps later.
		state.w181 = state.w39 & state.w181;
		state.w181 = state.w155 ^ state.w181;
		// Recomputes w39 & ~w179 with the same w179 that was used for w180, because w180 has since
		// been XORed with w185 and no longer holds that value.
		state.w179 = state.w39 & ~state.w179;
		state.w155 = state.w39 & state.w31;
		state.w155 = state.w63 ^ state.w155;
		state.w183 = state.w39 & ~state.w31;
		// w184 is w31 & ~w63, so the next step's w31 & ~w184 reduces to w31 & w63, and that value
		// is XORed into w85.
		state.w184 = state.w31 & ~state.w63;
		state.w185 = state.w31 & ~state.w184;
		state.w180 = state.w185 ^ state.w180;
		state.w85 = state.w185 ^ state.w85;
		// w184 ^ (w39 & ~w184) equals w184 | w39: where w184 is 1 the AND is 0 and the XOR gives
		// 1, and where w184 is 0 the XOR gives w39.
		state.w185 = state.w39 & ~state.w184;
		state.w185 = state.w184 ^ state.w185;
		// w183 (w39 & ~w31) and w184 (w31 & ~w63) never share a set bit, since one needs w31=0 and
		// the other w31=1, so this XOR works as their OR.
		state.w183 = state.w184 ^ state.w183;
		state.w186 = state.w39 & ~state.w184;
		state.w186 = state.w31 ^ state.w186;
		state.w187 = state.w184 ^ state.w39;
		// Starts a chain that folds w24 into w145 and builds from it the values XORed into w107,
		// w37 and w89. This step reads w24 as it was on entry; w24 is replaced much later in the
		// method.
		state.w145 = state.w24 ^ state.w145;
		// The steps up to the w170 XOR compute w170 ^ (w40 & ~(w62 ^ (w145 & w149))), so wherever
		// w40 is 0 the result is just w170.
		state.w188 = state.w145 & state.w149;
		state.w188 = state.w62 ^ state.w188;
		state.w188 = state.w40 & ~state.w188;
		state.w188 = state.w170 ^ state.w188;
		// The w188 result is XORed into w107, and the updated w107 into w37, so w37 carries the
		// whole chain into the w7 pairings below.
		state.w107 = state.w188 ^ state.w107;
		state.w37 = state.w107 ^ state.w37;
		state.w120 = state.w145 ^ state.w120;
		state.w120 = state.w40 & ~state.w120;
		state.w120 = state.w77 ^ state.w120;
		// The mask by ~w32 uses w32 as it was on entry; w32 is updated later, and the steps after
		// that update see the new value.
		state.w120 = state.w120 & ~state.w32;
		state.w25 = state.w145 ^ state.w25;
		state.w103 = state.w25 ^ state.w103;
		state.w120 = state.w103 ^ state.w120;
		state.w89 = state.w120 ^ state.w89;
		// Masks w0 in place by ~w129. Three later chains read this masked value before w0 is
		// reassigned, and this is the only step that reads w129 before w129 is updated.
		state.w0 = state.w0 & ~state.w129;
		state.w169 = state.w0 ^ state.w169;
		state.w109 = state.w169 ^ state.w109;
		state.w109 = state.w75 & ~state.w109;
		state.w109 = state.w16 ^ state.w109;
		// Updates w42, which then selects bits for the long run of w42 & x and w42 & ~x steps
		// below; each of those steps reads this new w42.
		state.w42 = state.w109 ^ state.w42;
		state.w109 = state.w152 ^ state.w42;
		state.w80 = state.w42 & ~state.w80;
		state.w141 = state.w42 & state.w141;
		// Reads w151 before w151 is reused for w42 & ~w34 two steps later; swapping these lines
		// would feed the wrong value into w141.
		state.w141 = state.w151 ^ state.w141;
		state.w141 = state.w26 & ~state.w141;
		state.w151 = state.w42 & ~state.w34;
		state.w151 = state.w13 ^ state.w151;
		state.w151 = state.w26 & state.w151;
		state.w13 = state.w42 & state.w50;
		state.w13 = state.w59 ^ state.w13;
		state.w144 = state.w42 & state.w144;
		state.w144 = state.w26 & state.w144;
		state.w144 = state.w80 ^ state.w144;
		// Uses w124 as an OR mask with its entry value, as do several steps below. w124 is later
		// updated by XOR with w183, and the final w26 run sees that newer value.
		state.w144 = state.w124 | state.w144;
		state.w78 = state.w42 & state.w78;
		state.w78 = state.w138 ^ state.w78;
		state.w27 = state.w42 & state.w27;
		state.w27 = state.w26 & ~state.w27;
		state.w165 = state.w42 & ~state.w165;
		state.w165 = state.w152 ^ state.w165;
		state.w165 = state.w26 & ~state.w165;
		state.w165 = state.w78 ^ state.w165;
		state.w165 = state.w124 | state.w165;
		state.w52 = state.w42 & ~state.w52;
		state.w52 = state.w137 ^ state.w52;
		state.w141 = state.w52 ^ state.w141;
		state.w165 = state.w141 ^ state.w165;
		// w7 takes the accumulated w165 value, and the next steps form its pair functions with
		// w37. w141 = w37 | w7, w137 = w7 & w37 and w78 = w37 & ~w7, while w165 and w52 both end
		// up as w7 & ~w37, since (a|b) & ~a = b & ~a.
		state.w7 = state.w165 ^ state.w7;
		// w81 still holds w31 & w15 from the first block, so this step keeps only the bits where
		// w7 is set and w81 is clear.
		state.w81 = state.w7 & ~state.w81;
		state.w165 = state.w7 & ~state.w37;
		state.w141 = state.w37 | state.w7;
		state.w52 = state.w141 & ~state.w37;
		state.w137 = state.w7 & state.w37;
		state.w78 = state.w37 & ~state.w7;
		state.w79 = state.w42 & state.w79;
		state.w79 = state.w106 ^ state.w79;
		state.w151 = state.w79 ^ state.w151;
		state.w151 = state.w124 | state.w151;
		state.w110 = state.w42 & ~state.w110;
		state.w110 = state.w116 ^ state.w110;
		state.w110 = state.w26 & state.w110;
		state.w110 = state.w13 ^ state.w110;
		state.w151 = state.w110 ^ state.w151;
		state.w47 = state.w151 ^ state.w47;
		state.w85 = state.w47 & ~state.w85;
		state.w166 = state.w42 & state.w166;
		state.w166 = state.w35 ^ state.w166;
		state.w166 = state.w26 & state.w166;
		state.w166 = state.w109 ^ state.w166;
		state.w142 = state.w42 & ~state.w142;
		state.w142 = state.w118 ^ state.w142;
		state.w73 = state.w42 & ~state.w73;
		state.w73 = state.w69 ^ state.w73;
		state.w73 = state.w26 & ~state.w73;
		state.w73 = state.w142 ^ state.w73;
		state.w73 = state.w73 & ~state.w124;
		state.w73 = state.w166 ^ state.w73;
		state.w161 = state.w73 ^ state.w161;
		// From here w73 holds w161 | w134; it is next read when the w147 value is XORed into it in
		// the w117 run.
		state.w73 = state.w161 | state.w134;
		state.w3 = state.w3 & ~state.w42;
		state.w3 = state.w138 ^ state.w3;
		state.w27 = state.w3 ^ state.w27;
		state.w144 = state.w27 ^ state.w144;
		state.w21 = state.w144 ^ state.w21;
		state.w19 = state.w19 & ~state.w0;
		state.w19 = state.w117 & ~state.w19;
		state.w19 = state.w131 ^ state.w19;
		state.w128 = state.w19 ^ state.w128;
		// Updates w38, which selects bits for the run that follows; w128 is reused right away as a
		// temporary.
		state.w38 = state.w128 ^ state.w38;
		state.w128 = state.w38 & ~state.w66;
		state.w128 = state.w43 ^ state.w128;
		// Copies the masked w128 into w19 before the next step ORs w54 into w128, so the order of
		// these two lines decides which value w19 gets.
		state.w19 = state.w128 & ~state.w54;
		state.w128 = state.w54 | state.w128;
		state.w131 = state.w157 ^ state.w38;
		state.w144 = state.w131 & ~state.w54;
		state.w111 = state.w131 ^ state.w111;
		state.w27 = state.w125 ^ state.w38;
		state.w27 = state.w27 & ~state.w54;
		state.w3 = state.w38 & state.w164;
		state.w3 = state.w43 ^ state.w3;
		// OR-ing w38 into w88 sets every bit where w38 is 1, before the XOR with w17.
		state.w88 = state.w88 | state.w38;
		state.w88 = state.w17 ^ state.w88;
		state.w143 = state.w38 | state.w143;
		state.w143 = state.w104 ^ state.w143;
		state.w143 = state.w132 | state.w143;
		state.w104 = state.w57 ^ state.w38;
		state.w100 = state.w104 ^ state.w100;
		state.w104 = state.w38 & ~state.w164;
		state.w104 = state.w157 ^ state.w104;
		state.w90 = state.w90 | state.w38;
		state.w90 = state.w96 ^ state.w90;
		state.w17 = state.w68 | state.w38;
		state.w17 = state.w132 | state.w17;
		// The w42 run read w138 with its entry value; from here w138 holds w38 & w43.
		state.w138 = state.w38 & state.w43;
		state.w166 = state.w138 & ~state.w54;
		state.w142 = state.w38 & state.w30;
		state.w142 = state.w30 ^ state.w142;
		state.w144 = state.w142 ^ state.w144;
		state.w142 = state.w38 & ~state.w91;
		state.w142 = state.w43 ^ state.w142;
		state.w19 = state.w142 ^ state.w19;
		state.w19 = state.w76 | state.w19;
		state.w146 = state.w38 & state.w146;
		state.w146 = state.w126 ^ state.w146;
		// Reads w133 with its entry value. w133 is later rebuilt as w38 & ~w133, which also reads
		// that entry value, since nothing writes w133 in between.
		state.w142 = state.w133 & ~state.w38;
		state.w142 = state.w92 ^ state.w142;
		state.w142 = state.w142 & ~state.w132;
		state.w142 = state.w113 ^ state.w142;
		state.w142 = state.w56 & ~state.w142;
		state.w142 = state.w100 ^ state.w142;
		// Folds the first w142 result into w112, which frees w142 for the next computation.
		state.w112 = state.w142 ^ state.w112;
		state.w142 = state.w38 & state.w30;
		state.w142 = state.w142 & ~state.w54;
		state.w100 = state.w38 & ~state.w30;
		state.w100 = state.w43 ^ state.w100;
		state.w100 = state.w100 & ~state.w54;
		state.w100 = state.w104 ^ state.w100;
		state.w100 = state.w100 & ~state.w76;
		state.w100 = state.w3 ^ state.w100;
		// w100 is OR-ed with w46 after its chain of masks, so every bit set in w46 is set in the
		// value later XORed with w19.
		state.w100 = state.w46 | state.w100;
		state.w3 = state.w38 & state.w126;
		state.w17 = state.w3 ^ state.w17;
		state.w17 = state.w56 & state.w17;
		state.w3 = state.w38 & ~state.w164;
		state.w3 = state.w139 ^ state.w3;
		state.w104 = state.w54 | state.w3;
		state.w142 = state.w3 ^ state.w142;
		state.w150 = state.w150 | state.w38;
		state.w150 = state.w87 ^ state.w150;
		state.w150 = state.w150 & ~state.w132;
		state.w150 = state.w88 ^ state.w150;
		state.w88 = state.w38 & state.w164;
		state.w88 = state.w139 ^ state.w88;
		state.w27 = state.w88 ^ state.w27;
		state.w27 = state.w76 | state.w27;
		state.w27 = state.w144 ^ state.w27;
		state.w27 = state.w27 | state.w46;
		state.w144 = state.w38 & state.w157;
		state.w144 = state.w139 ^ state.w144;
		state.w65 = state.w38 & state.w65;
		state.w65 = state.w70 ^ state.w65;
		state.w143 = state.w65 ^ state.w143;
		state.w65 = state.w38 & ~state.w139;
		state.w65 = state.w157 ^ state.w65;
		state.w148 = state.w65 ^ state.w148;
		state.w166 = state.w65 ^ state.w166;
		state.w166 = state.w166 & ~state.w76;
		state.w57 = state.w57 | state.w38;
		state.w57 = state.w70 ^ state.w57;
		state.w57 = state.w132 | state.w57;
		state.w57 = state.w90 ^ state.w57;
		state.w57 = state.w56 & state.w57;
		state.w57 = state.w143 ^ state.w57;
		state.w51 = state.w57 ^ state.w51;
		state.w57 = state.w38 & state.w30;
		state.w57 = state.w91 ^ state.w57;
		state.w91 = state.w54 & ~state.w57;
		state.w91 = state.w65 ^ state.w91;
		state.w91 = state.w91 & ~state.w76;
		state.w91 = state.w142 ^ state.w91;
		state.w91 = state.w46 | state.w91;
		state.w57 = state.w54 | state.w57;
		state.w57 = state.w138 ^ state.w57;
		state.w57 = state.w76 | state.w57;
		state.w57 = state.w148 ^ state.w57;
		state.w57 = state.w57 & ~state.w46;
		state.w148 = state.w38 & ~state.w66;
		state.w148 = state.w54 | state.w148;
		state.w148 = state.w144 ^ state.w148;
		state.w19 = state.w148 ^ state.w19;
		state.w100 = state.w19 ^ state.w100;
		// Updates w9 and pairs it with w134 and w63. w148 and w138 both get w134 & ~w9, and w142
		// becomes w9 ^ (w134 & w9), which equals w9 & ~w134.
		state.w9 = state.w100 ^ state.w9;
		state.w100 = state.w9 ^ state.w134;
		state.w19 = state.w100 & ~state.w63;
		state.w148 = state.w134 & ~state.w9;
		// Reads w148 just after it is set, so this value is w134 & ~w9 & w63.
		state.w144 = state.w148 & state.w63;
		state.w138 = state.w134 & ~state.w9;
		state.w142 = state.w134 & state.w9;
		state.w142 = state.w9 ^ state.w142;
		state.w19 = state.w142 ^ state.w19;
		state.w19 = state.w89 & ~state.w19;
		state.w133 = state.w38 & ~state.w133;
		state.w133 = state.w126 ^ state.w133;
		state.w133 = state.w132 | state.w133;
		state.w133 = state.w146 ^ state.w133;
		state.w133 = state.w56 & ~state.w133;
		state.w133 = state.w150 ^ state.w133;
		// Updates w55, which selects bits for the next run; at this point w140 still holds w31 &
		// (w63 ^ w39) from the first block.
		state.w55 = state.w133 ^ state.w55;
		state.w140 = state.w140 & state.w55;
		state.w140 = state.w153 ^ state.w140;
		state.w140 = state.w47 & ~state.w140;
		state.w179 = state.w55 | state.w179;
		state.w179 = state.w153 ^ state.w179;
		state.w85 = state.w179 ^ state.w85;
		state.w58 = state.w58 & ~state.w55;
		state.w58 = state.w147 ^ state.w58;
		state.w58 = state.w47 & state.w58;
		state.w179 = state.w180 & state.w55;
		state.w179 = state.w160 ^ state.w179;
		state.w140 = state.w179 ^ state.w140;
		state.w140 = state.w89 & ~state.w140;
		state.w140 = state.w85 ^ state.w140;
		// Folds the result of the w55 run into w86, which the w24 run later reads as an AND-NOT
		// mask.
		state.w86 = state.w140 ^ state.w86;
		state.w140 = state.w55 & state.w147;
		state.w140 = state.w63 ^ state.w140;
		state.w187 = state.w55 & ~state.w187;
		state.w187 = state.w8 ^ state.w187;
		state.w187 = state.w47 & ~state.w187;
		state.w184 = state.w184 & state.w55;
		state.w184 = state.w182 ^ state.w184;
		state.w184 = state.w47 & ~state.w184;
		state.w184 = state.w140 ^ state.w184;
		state.w140 = state.w183 & state.w55;
		state.w140 = state.w185 ^ state.w140;
		state.w140 = state.w47 & state.w140;
		state.w185 = state.w55 | state.w63;
		state.w185 = state.w95 ^ state.w185;
		state.w182 = state.w55 & ~state.w95;
		state.w182 = state.w155 ^ state.w182;
		state.w182 = state.w47 & state.w182;
		state.w182 = state.w185 ^ state.w182;
		state.w186 = state.w186 & ~state.w55;
		state.w186 = state.w147 ^ state.w186;
		state.w180 = state.w55 & ~state.w180;
		state.w180 = state.w63 ^ state.w180;
		state.w187 = state.w180 ^ state.w187;
		state.w187 = state.w89 & ~state.w187;
		state.w187 = state.w182 ^ state.w187;
		// Sets w187 for the last time in this call; later runs read it as the partner of w22 and
		// w14.
		state.w187 = state.w187 ^ state.w56;
		state.w178 = state.w55 & ~state.w178;
		state.w178 = state.w95 ^ state.w178;
		state.w58 = state.w178 ^ state.w58;
		state.w18 = state.w18 & state.w55;
		state.w18 = state.w48 ^ state.w18;
		state.w140 = state.w18 ^ state.w140;
		state.w140 = state.w89 & ~state.w140;
		state.w140 = state.w184 ^ state.w140;
		state.w10 = state.w140 ^ state.w10;
		state.w183 = state.w183 & state.w55;
		state.w183 = state.w181 ^ state.w183;
		state.w183 = state.w47 & ~state.w183;
		state.w183 = state.w186 ^ state.w183;
		state.w183 = state.w89 & state.w183;
		state.w183 = state.w58 ^ state.w183;
		// w124 changes here. The masks above that used w124 saw its entry value, and those in the
		// final w26 run see this one.
		state.w124 = state.w183 ^ state.w124;
		state.w96 = state.w38 & ~state.w96;
		state.w96 = state.w68 ^ state.w96;
		state.w96 = state.w96 & ~state.w132;
		state.w68 = state.w38 & ~state.w30;
		state.w68 = state.w139 ^ state.w68;
		state.w68 = state.w68 & state.w54;
		state.w68 = state.w131 ^ state.w68;
		state.w131 = state.w38 & ~state.w164;
		state.w131 = state.w125 ^ state.w131;
		state.w104 = state.w131 ^ state.w104;
		state.w166 = state.w104 ^ state.w166;
		state.w57 = state.w166 ^ state.w57;
		// w129 takes its new value here, and every later use of w129 as a mask in the w117 run
		// reads this value.
		state.w129 = state.w57 ^ state.w129;
		state.w125 = state.w38 & state.w125;
		state.w125 = state.w30 ^ state.w125;
		state.w125 = state.w54 | state.w125;
		state.w125 = state.w3 ^ state.w125;
		state.w125 = state.w125 & ~state.w76;
		state.w125 = state.w68 ^ state.w125;
		// w121 receives the w91 result, and the next two steps read the new w121 to form its
		// combinations with w33 and w154.
		state.w91 = state.w125 ^ state.w91;
		state.w121 = state.w91 ^ state.w121;
		state.w91 = state.w121 | state.w33;
		state.w125 = state.w154 & ~state.w121;
		state.w66 = state.w38 & ~state.w66;
		state.w66 = state.w127 ^ state.w66;
		state.w128 = state.w66 ^ state.w128;
		state.w128 = state.w76 | state.w128;
		state.w128 = state.w111 ^ state.w128;
		state.w27 = state.w128 ^ state.w27;
		// Updates w61 and forms its combinations with w7, w37, w31 and w15. For example w139 is
		// w131 & ~w31 with w131 = w61 | w31, which reduces to w61 & ~w31, and w181 is w31 & ~(w61
		// & w31), which reduces to w31 & ~w61.
		state.w61 = state.w27 ^ state.w61;
		state.w27 = state.w61 & ~state.w7;
		state.w128 = state.w61 & state.w7;
		state.w128 = state.w37 ^ state.w128;
		// w137 still holds w7 & w37 from the w7 block in every read up to its reassignment below.
		state.w111 = state.w61 & state.w137;
		state.w66 = state.w61 & state.w7;
		state.w66 = state.w141 ^ state.w66;
		state.w127 = state.w31 & ~state.w61;
		state.w68 = state.w61 & ~state.w15;
		state.w3 = state.w61 & state.w78;
		state.w3 = state.w137 ^ state.w3;
		state.w57 = state.w61 & ~state.w7;
		state.w57 = state.w137 ^ state.w57;
		state.w166 = state.w61 & ~state.w37;
		state.w166 = state.w141 ^ state.w166;
		state.w104 = state.w52 ^ state.w61;
		state.w131 = state.w61 | state.w31;
		state.w139 = state.w131 & ~state.w31;
		state.w183 = state.w15 | state.w131;
		state.w58 = state.w131 & ~state.w15;
		state.w186 = state.w61 & state.w31;
		state.w181 = state.w31 & ~state.w186;
		state.w140 = state.w181 & ~state.w15;
		state.w184 = state.w15 | state.w181;
		state.w18 = state.w141 ^ state.w61;
		state.w48 = state.w61 & state.w7;
		state.w178 = state.w61 ^ state.w31;
		state.w95 = state.w61 & ~state.w137;
		state.w95 = state.w7 ^ state.w95;
		state.w52 = state.w61 & ~state.w52;
		state.w52 = state.w37 ^ state.w52;
		state.w182 = state.w61 & state.w78;
		state.w182 = state.w7 ^ state.w182;
		state.w180 = state.w61 & ~state.w31;
		state.w180 = state.w180 & ~state.w15;
		state.w147 = state.w61 & state.w165;
		state.w147 = state.w137 ^ state.w147;
		state.w185 = state.w61 & state.w7;
		state.w185 = state.w137 ^ state.w185;
		// w137 is reused from here on; the w61 combinations above have already read its earlier
		// value.
		state.w137 = state.w38 & ~state.w30;
		state.w137 = state.w113 ^ state.w137;
		state.w96 = state.w137 ^ state.w96;
		state.w17 = state.w96 ^ state.w17;
		// Updates w29, which selects bits for the next run; that run combines w29 with the w61
		// results and uses w53 and w45 as masks.
		state.w29 = state.w17 ^ state.w29;
		state.w17 = state.w29 & ~state.w7;
		state.w17 = state.w128 ^ state.w17;
		state.w182 = state.w182 & ~state.w29;
		state.w182 = state.w18 ^ state.w182;
		state.w18 = state.w111 & ~state.w29;
		state.w18 = state.w37 ^ state.w18;
		state.w18 = state.w18 & ~state.w53;
		state.w147 = state.w147 & ~state.w29;
		state.w147 = state.w48 ^ state.w147;
		state.w141 = state.w141 | state.w29;
		state.w141 = state.w66 ^ state.w141;
		state.w141 = state.w141 & ~state.w53;
		state.w66 = state.w185 & ~state.w29;
		state.w66 = state.w78 ^ state.w66;
		state.w66 = state.w66 & ~state.w53;
		state.w78 = state.w165 & ~state.w29;
		state.w78 = state.w185 ^ state.w78;
		state.w78 = state.w78 & ~state.w53;
		state.w78 = state.w147 ^ state.w78;
		state.w78 = state.w45 & ~state.w78;
		state.w147 = state.w29 & ~state.w7;
		state.w147 = state.w165 ^ state.w147;
		state.w165 = state.w3 & ~state.w29;
		state.w165 = state.w52 ^ state.w165;
		state.w66 = state.w165 ^ state.w66;
		state.w66 = state.w45 & ~state.w66;
		state.w165 = state.w21 & ~state.w29;
		state.w52 = state.w29 | state.w104;
		state.w52 = state.w52 & ~state.w53;
		state.w166 = state.w166 | state.w29;
		state.w166 = state.w57 ^ state.w166;
		state.w166 = state.w53 | state.w166;
		state.w166 = state.w17 ^ state.w166;
		state.w78 = state.w166 ^ state.w78;
		// Folds one result of the w29 run into w2; the same temporaries are then reused to build
		// the values XORed into w159, w4 and w22.
		state.w2 = state.w78 ^ state.w2;
		state.w78 = state.w29 & state.w27;
		state.w78 = state.w78 & ~state.w53;
		state.w78 = state.w147 ^ state.w78;
		state.w78 = state.w45 & ~state.w78;
		state.w147 = state.w95 & ~state.w29;
		state.w147 = state.w128 ^ state.w147;
		state.w52 = state.w147 ^ state.w52;
		state.w66 = state.w52 ^ state.w66;
		state.w159 = state.w66 ^ state.w159;
		state.w111 = state.w29 & ~state.w111;
		state.w111 = state.w95 ^ state.w111;
		state.w18 = state.w111 ^ state.w18;
		state.w104 = state.w29 & ~state.w104;
		state.w104 = state.w128 ^ state.w104;
		state.w141 = state.w104 ^ state.w141;
		state.w141 = state.w45 & ~state.w141;
		state.w141 = state.w18 ^ state.w141;
		state.w4 = state.w141 ^ state.w4;
		state.w27 = state.w29 & state.w27;
		state.w27 = state.w3 ^ state.w27;
		state.w27 = state.w53 | state.w27;
		state.w27 = state.w182 ^ state.w27;
		state.w78 = state.w27 ^ state.w78;
		// Once w22 is updated, its pair functions with w187 are formed: w78 = w187 | w22, w27 =
		// w187 ^ w22, w182 = w187 & ~w22 and w141 = w22 & ~w187. w3 reduces to the same value as
		// w78, and w18 to w22 & w187, the same as w104.
		state.w22 = state.w78 ^ state.w22;
		state.w78 = state.w187 | state.w22;
		state.w27 = state.w187 ^ state.w22;
		state.w182 = state.w187 & ~state.w22;
		state.w3 = state.w182 | state.w22;
		state.w141 = state.w22 & ~state.w187;
		state.w18 = state.w22 & ~state.w141;
		state.w104 = state.w22 & state.w187;
		// w0 here is still the masked value from the w0 & ~w129 step; this chain builds the new
		// w44.
		state.w71 = state.w0 ^ state.w71;
		state.w114 = state.w71 ^ state.w114;
		state.w114 = state.w117 & ~state.w114;
		state.w114 = state.w94 ^ state.w114;
		state.w102 = state.w114 ^ state.w102;
		state.w44 = state.w102 ^ state.w44;
		// w114 and the reassigned w102 both end up as w44 & ~w132 & ~w122, and the later steps
		// read them separately.
		state.w102 = state.w44 & ~state.w132;
		state.w114 = state.w102 & ~state.w122;
		state.w102 = state.w102 & ~state.w122;
		state.w94 = state.w132 | state.w44;
		// w94 ^ (w122 | w94) reduces to w122 & ~w94: a bit with w94=1 gives 1^1=0, and a bit with
		// w94=0 gives w122.
		state.w71 = state.w122 | state.w94;
		state.w71 = state.w94 ^ state.w71;
		state.w82 = state.w71 ^ state.w82;
		state.w82 = state.w36 | state.w82;
		state.w71 = state.w94 & ~state.w132;
		state.w71 = state.w122 | state.w71;
		state.w102 = state.w94 ^ state.w102;
		state.w102 = state.w56 & ~state.w102;
		state.w102 = state.w132 ^ state.w102;
		state.w162 = state.w102 ^ state.w162;
		state.w162 = state.w108 | state.w162;
		state.w102 = state.w132 & ~state.w44;
		state.w99 = state.w102 ^ state.w99;
		state.w99 = state.w56 & state.w99;
		state.w82 = state.w99 ^ state.w82;
		state.w82 = state.w82 & ~state.w108;
		state.w99 = state.w102 & ~state.w122;
		state.w99 = state.w99 & ~state.w56;
		state.w99 = state.w36 | state.w99;
		state.w102 = state.w102 & ~state.w122;
		state.w102 = state.w94 ^ state.w102;
		state.w101 = state.w102 ^ state.w101;
		state.w101 = state.w36 | state.w101;
		state.w102 = state.w44 ^ state.w132;
		// Overwrites w0; the chains that read its masked value have already run by this point.
		state.w0 = state.w122 | state.w102;
		state.w0 = state.w94 ^ state.w0;
		state.w128 = state.w56 & ~state.w0;
		state.w114 = state.w102 ^ state.w114;
		state.w114 = state.w56 | state.w114;
		state.w111 = state.w44 & state.w132;
		state.w72 = state.w111 ^ state.w72;
		state.w72 = state.w36 | state.w72;
		state.w95 = state.w111 & ~state.w122;
		state.w95 = state.w94 ^ state.w95;
		state.w95 = state.w36 | state.w95;
		state.w66 = state.w122 | state.w111;
		state.w66 = state.w111 ^ state.w66;
		state.w163 = state.w66 ^ state.w163;
		state.w163 = state.w36 | state.w163;
		state.w66 = state.w111 & state.w56;
		state.w52 = state.w122 | state.w111;
		state.w52 = state.w102 ^ state.w52;
		state.w66 = state.w52 ^ state.w66;
		state.w99 = state.w66 ^ state.w99;
		state.w66 = state.w132 & ~state.w111;
		state.w52 = state.w122 | state.w66;
		state.w52 = state.w56 & ~state.w52;
		state.w147 = state.w122 | state.w66;
		state.w147 = state.w94 ^ state.w147;
		state.w52 = state.w147 ^ state.w52;
		state.w95 = state.w52 ^ state.w95;
		state.w95 = state.w95 & ~state.w108;
		state.w71 = state.w66 ^ state.w71;
		state.w156 = state.w71 ^ state.w156;
		state.w72 = state.w156 ^ state.w72;
		state.w162 = state.w72 ^ state.w162;
		// Updates w23, which selects bits for the next run; that run mixes w23 with the w61 and
		// w31 combinations built above.
		state.w23 = state.w162 ^ state.w23;
		state.w162 = state.w139 ^ state.w23;
		state.w72 = state.w15 | state.w162;
		state.w156 = state.w162 & state.w15;
		state.w156 = state.w162 ^ state.w156;
		state.w156 = state.w7 & ~state.w156;
		state.w162 = state.w23 & ~state.w186;
		state.w162 = state.w131 ^ state.w162;
		state.w68 = state.w162 ^ state.w68;
		state.w68 = state.w7 & ~state.w68;
		state.w66 = state.w23 & state.w178;
		state.w66 = state.w131 ^ state.w66;
		state.w66 = state.w15 | state.w66;
		state.w52 = state.w23 & ~state.w131;
		state.w52 = state.w127 ^ state.w52;
		state.w72 = state.w52 ^ state.w72;
		state.w72 = state.w7 & ~state.w72;
		state.w52 = state.w23 & state.w61;
		state.w66 = state.w52 ^ state.w66;
		state.w72 = state.w66 ^ state.w72;
		state.w72 = state.w39 & state.w72;
		state.w66 = state.w23 & ~state.w186;
		state.w66 = state.w127 ^ state.w66;
		state.w180 = state.w66 ^ state.w180;
		state.w68 = state.w180 ^ state.w68;
		state.w68 = state.w39 & state.w68;
		state.w180 = state.w23 & state.w61;
		state.w180 = state.w31 ^ state.w180;
		state.w140 = state.w180 ^ state.w140;
		state.w140 = state.w7 & state.w140;
		state.w180 = state.w23 & ~state.w131;
		state.w180 = state.w139 ^ state.w180;
		state.w140 = state.w180 ^ state.w140;
		state.w140 = state.w39 & ~state.w140;
		state.w178 = state.w23 & ~state.w178;
		state.w178 = state.w186 ^ state.w178;
		state.w58 = state.w178 ^ state.w58;
		state.w178 = state.w23 & state.w131;
		state.w178 = state.w181 ^ state.w178;
		state.w184 = state.w178 ^ state.w184;
		state.w184 = state.w7 & state.w184;
		state.w83 = state.w178 ^ state.w83;
		state.w81 = state.w83 ^ state.w81;
		state.w140 = state.w81 ^ state.w140;
		// w140 ends as the XOR of several partial results with w122, which still holds its entry
		// value until the w44 & ~w122 step in the w93 chain.
		state.w140 = state.w140 ^ state.w122;
		state.w81 = state.w23 & state.w61;
		state.w81 = state.w61 ^ state.w81;
		state.w81 = state.w81 & state.w15;
		state.w81 = state.w7 & ~state.w81;
		state.w81 = state.w58 ^ state.w81;
		state.w58 = state.w23 & ~state.w131;
		state.w58 = state.w131 ^ state.w58;
		state.w183 = state.w58 ^ state.w183;
		state.w183 = state.w7 & state.w183;
		state.w183 = state.w39 & ~state.w183;
		state.w183 = state.w81 ^ state.w183;
		// w32 gets its new value here. w183, w81 and w58 below all start as w32 & ~w159 and are
		// then changed separately, while w131 = w32 ^ (w159 | w32) reduces to w159 & ~w32.
		state.w32 = state.w183 ^ state.w32;
		state.w183 = state.w32 & ~state.w159;
		state.w81 = state.w32 & ~state.w159;
		state.w58 = state.w32 & ~state.w159;
		state.w131 = state.w159 | state.w32;
		state.w131 = state.w32 ^ state.w131;
		state.w83 = state.w159 | state.w32;
		state.w178 = state.w23 & ~state.w61;
		state.w178 = state.w139 ^ state.w178;
		state.w139 = state.w178 ^ state.w15;
		state.w184 = state.w139 ^ state.w184;
		state.w68 = state.w184 ^ state.w68;
		// Next, w50 and w4 are combined: w186 becomes w4 & ~(w4 & ~w50), which is w4 & w50, and
		// w66 becomes w4 | (w50 & ~w4), which is w4 | w50.
		state.w50 = state.w68 ^ state.w50;
		state.w68 = state.w4 | state.w50;
		state.w184 = state.w50 & state.w4;
		state.w139 = state.w50 ^ state.w4;
		state.w181 = state.w4 & ~state.w50;
		state.w186 = state.w4 & ~state.w181;
		state.w180 = state.w50 & ~state.w4;
		state.w66 = state.w4 | state.w180;
		state.w178 = state.w15 | state.w178;
		state.w178 = state.w162 ^ state.w178;
		state.w156 = state.w178 ^ state.w156;
		state.w72 = state.w156 ^ state.w72;
		// w54 changes here; the earlier steps that masked by w54 used its entry value.
		state.w54 = state.w72 ^ state.w54;
		state.w71 = state.w56 | state.w71;
		state.w71 = state.w0 ^ state.w71;
		state.w71 = state.w71 & ~state.w36;
		state.w111 = state.w56 | state.w111;
		state.w163 = state.w111 ^ state.w163;
		state.w163 = state.w108 | state.w163;
		state.w163 = state.w99 ^ state.w163;
		// Updates w117, which selects bits for the longest run below; the earlier reads of w117
		// saw its entry value.
		state.w117 = state.w163 ^ state.w117;
		state.w163 = state.w117 & ~state.w134;
		state.w99 = state.w163 & ~state.w11;
		state.w99 = state.w117 ^ state.w99;
		state.w111 = state.w161 | state.w99;
		state.w111 = state.w117 ^ state.w111;
		state.w111 = state.w41 | state.w111;
		// w56 and w0 get the same w163 & ~w161 value and are then changed along different paths.
		state.w56 = state.w163 & ~state.w161;
		state.w0 = state.w163 & ~state.w161;
		state.w158 = state.w117 & ~state.w158;
		state.w158 = state.w1 ^ state.w158;
		state.w1 = state.w129 & state.w158;
		state.w72 = state.w117 | state.w67;
		state.w72 = state.w72 & ~state.w129;
		state.w72 = state.w158 ^ state.w72;
		state.w158 = state.w134 & ~state.w117;
		state.w156 = state.w158 & ~state.w11;
		state.w178 = state.w156 & ~state.w161;
		state.w156 = state.w161 | state.w156;
		state.w130 = state.w117 | state.w130;
		state.w130 = state.w64 ^ state.w130;
		state.w1 = state.w130 ^ state.w1;
		state.w130 = state.w134 | state.w117;
		state.w162 = state.w11 | state.w130;
		state.w127 = state.w161 | state.w130;
		state.w127 = state.w130 ^ state.w127;
		// In the next steps w52, w147 and w17 are each set to w130 & ~w11. Each is then combined
		// differently, so they cannot stand in for one another.
		state.w52 = state.w130 & ~state.w11;
		state.w52 = state.w134 ^ state.w52;
		state.w0 = state.w52 ^ state.w0;
		state.w0 = state.w41 | state.w0;
		state.w52 = state.w130 & ~state.w11;
		state.w147 = state.w130 & ~state.w11;
		state.w94 = state.w130 & ~state.w117;
		state.w166 = state.w11 | state.w94;
		state.w166 = state.w163 ^ state.w166;
		state.w17 = state.w130 & ~state.w11;
		state.w17 = state.w161 | state.w17;
		state.w168 = state.w117 & state.w168;
		state.w168 = state.w129 & ~state.w168;
		state.w57 = state.w134 & state.w117;
		state.w185 = state.w57 & ~state.w11;
		state.w185 = state.w117 ^ state.w185;
		state.w48 = state.w161 | state.w185;
		state.w185 = state.w185 & state.w161;
		state.w185 = state.w117 ^ state.w185;
		state.w185 = state.w41 | state.w185;
		state.w96 = state.w117 & ~state.w57;
		state.w137 = state.w11 | state.w96;
		state.w137 = state.w130 ^ state.w137;
		state.w156 = state.w137 ^ state.w156;
		state.w111 = state.w156 ^ state.w111;
		state.w147 = state.w96 ^ state.w147;
		state.w73 = state.w147 ^ state.w73;
		state.w73 = state.w73 & ~state.w41;
		state.w73 = state.w127 ^ state.w73;
		state.w73 = state.w112 & ~state.w73;
		state.w178 = state.w57 ^ state.w178;
		state.w127 = state.w57 & ~state.w11;
		state.w127 = state.w158 ^ state.w127;
		state.w158 = state.w11 | state.w117;
		state.w158 = state.w130 ^ state.w158;
		state.w158 = state.w161 & ~state.w158;
		state.w158 = state.w117 ^ state.w158;
		state.w158 = state.w158 & ~state.w41;
		// Masks w6 by ~w117; w6 is read again when w119 is built, and w172 is masked the same way
		// further down.
		state.w6 = state.w6 & ~state.w117;
		state.w74 = state.w117 & state.w74;
		state.w74 = state.w98 ^ state.w74;
		state.w74 = state.w129 & state.w74;
		state.w74 = state.w176 ^ state.w74;
		state.w74 = state.w161 | state.w74;
		state.w74 = state.w1 ^ state.w74;
		// w42 changes here; w74 and w1 just below, and the whole final run, read this newer w42.
		state.w42 = state.w74 ^ state.w42;
		state.w74 = state.w42 & ~state.w186;
		state.w74 = state.w50 ^ state.w74;
		state.w74 = state.w124 | state.w74;
		state.w1 = state.w42 & ~state.w180;
		state.w176 = state.w134 ^ state.w117;
		state.w98 = state.w176 & ~state.w11;
		state.w98 = state.w57 ^ state.w98;
		state.w48 = state.w98 ^ state.w48;
		state.w185 = state.w48 ^ state.w185;
		state.w162 = state.w176 ^ state.w162;
		state.w17 = state.w162 ^ state.w17;
		state.w0 = state.w17 ^ state.w0;
		state.w73 = state.w0 ^ state.w73;
		// Updates w14 and forms its combinations with w187, w22 and their pair functions; w73 =
		// w187 ^ (w14 & w187), which reduces to w187 & ~w14.
		state.w14 = state.w73 ^ state.w14;
		state.w73 = state.w14 & state.w187;
		state.w73 = state.w187 ^ state.w73;
		state.w0 = state.w78 ^ state.w14;
		state.w17 = state.w14 & state.w187;
		state.w17 = state.w22 ^ state.w17;
		state.w162 = state.w14 & state.w141;
		state.w48 = state.w14 & ~state.w187;
		state.w48 = state.w187 ^ state.w48;
		state.w98 = state.w14 & state.w22;
		state.w98 = state.w141 ^ state.w98;
		state.w57 = state.w14 & state.w182;
		state.w57 = state.w3 ^ state.w57;
		state.w3 = state.w14 & state.w3;
		state.w3 = state.w104 ^ state.w3;
		state.w130 = state.w14 & ~state.w27;
		state.w130 = state.w141 ^ state.w130;
		state.w147 = state.w14 & ~state.w187;
		state.w147 = state.w22 ^ state.w147;
		state.w96 = state.w14 & ~state.w187;
		state.w96 = state.w182 ^ state.w96;
		state.w156 = state.w14 & state.w27;
		state.w156 = state.w27 ^ state.w156;
		state.w137 = state.w14 & ~state.w78;
		state.w137 = state.w104 ^ state.w137;
		state.w104 = state.w14 & state.w187;
		state.w104 = state.w182 ^ state.w104;
		state.w182 = state.w176 & ~state.w11;
		state.w182 = state.w163 ^ state.w182;
		state.w56 = state.w182 ^ state.w56;
		state.w56 = state.w56 & ~state.w41;
		state.w56 = state.w112 & ~state.w56;
		state.w182 = state.w161 | state.w176;
		state.w182 = state.w99 ^ state.w182;
		state.w182 = state.w182 & ~state.w41;
		state.w182 = state.w178 ^ state.w182;
		state.w182 = state.w112 & state.w182;
		state.w182 = state.w111 ^ state.w182;
		state.w105 = state.w182 ^ state.w105;
		state.w52 = state.w176 ^ state.w52;
		state.w52 = state.w161 | state.w52;
		state.w52 = state.w166 ^ state.w52;
		state.w158 = state.w52 ^ state.w158;
		state.w56 = state.w158 ^ state.w56;
		// w36 changes here; the earlier steps that used w36 as an OR mask saw its entry value.
		state.w36 = state.w56 ^ state.w36;
		state.w172 = state.w172 & ~state.w117;
		state.w93 = state.w117 & state.w93;
		state.w93 = state.w129 & state.w93;
		state.w119 = state.w117 & ~state.w119;
		state.w119 = state.w177 ^ state.w119;
		state.w119 = state.w129 & state.w119;
		state.w119 = state.w6 ^ state.w119;
		state.w119 = state.w161 | state.w119;
		state.w173 = state.w117 & state.w173;
		state.w173 = state.w97 ^ state.w173;
		state.w173 = state.w129 & state.w173;
		state.w173 = state.w172 ^ state.w173;
		state.w173 = state.w161 | state.w173;
		state.w173 = state.w72 ^ state.w173;
		// Updates w38 by XOR with the w173 result; the w38-selected run above read the earlier
		// value.
		state.w38 = state.w173 ^ state.w38;
		state.w173 = state.w161 | state.w117;
		state.w173 = state.w127 ^ state.w173;
		state.w173 = state.w41 | state.w173;
		state.w174 = state.w117 & ~state.w174;
		state.w174 = state.w60 ^ state.w174;
		state.w60 = state.w11 | state.w117;
		state.w60 = state.w161 | state.w60;
		state.w60 = state.w94 ^ state.w60;
		state.w173 = state.w60 ^ state.w173;
		state.w173 = state.w112 & ~state.w173;
		state.w173 = state.w185 ^ state.w173;
		// Updates w76 and forms its combinations with w32 and w159; w185 and w173 both start as
		// w159 | w32 | w76 before w173 is XORed with w76.
		state.w76 = state.w173 ^ state.w76;
		state.w173 = state.w32 | state.w76;
		state.w185 = state.w159 | state.w173;
		state.w173 = state.w159 | state.w173;
		state.w173 = state.w76 ^ state.w173;
		state.w60 = state.w76 ^ state.w32;
		state.w94 = state.w159 | state.w60;
		state.w127 = state.w60 & ~state.w159;
		state.w72 = state.w60 ^ state.w159;
		state.w172 = state.w32 & ~state.w76;
		state.w97 = state.w32 & ~state.w172;
		state.w97 = state.w159 | state.w97;
		state.w97 = state.w172 ^ state.w97;
		state.w183 = state.w172 ^ state.w183;
		state.w127 = state.w172 ^ state.w127;
		state.w6 = state.w76 & state.w32;
		state.w6 = state.w6 ^ state.w159;
		state.w177 = state.w76 & ~state.w32;
		state.w56 = state.w32 | state.w177;
		state.w94 = state.w56 ^ state.w94;
		state.w56 = state.w56 & ~state.w159;
		state.w56 = state.w76 ^ state.w56;
		state.w158 = state.w159 | state.w177;
		state.w158 = state.w60 ^ state.w158;
		state.w60 = state.w177 & ~state.w159;
		state.w58 = state.w177 ^ state.w58;
		state.w171 = state.w117 & ~state.w171;
		state.w171 = state.w154 ^ state.w171;
		state.w171 = state.w129 & ~state.w171;
		state.w171 = state.w174 ^ state.w171;
		state.w119 = state.w171 ^ state.w119;
		// w24 changes here. The chain at the top of the method read its entry value, while the
		// steps below read this one and also mask by w86.
		state.w24 = state.w119 ^ state.w24;
		state.w173 = state.w173 & ~state.w24;
		state.w173 = state.w72 ^ state.w173;
		state.w119 = state.w131 & state.w24;
		state.w119 = state.w83 ^ state.w119;
		state.w119 = state.w86 & ~state.w119;
		state.w56 = state.w24 | state.w56;
		state.w81 = state.w24 & ~state.w81;
		state.w81 = state.w94 ^ state.w81;
		state.w131 = state.w131 & state.w24;
		state.w131 = state.w185 ^ state.w131;
		state.w119 = state.w131 ^ state.w119;
		state.w131 = state.w172 & ~state.w24;
		state.w131 = state.w172 ^ state.w131;
		state.w131 = state.w86 & ~state.w131;
		state.w131 = state.w81 ^ state.w131;
		state.w158 = state.w24 & ~state.w158;
		state.w158 = state.w72 ^ state.w158;
		state.w83 = state.w24 & ~state.w83;
		state.w83 = state.w127 ^ state.w83;
		state.w83 = state.w86 & ~state.w83;
		state.w83 = state.w56 ^ state.w83;
		state.w172 = state.w24 & ~state.w172;
		state.w172 = state.w76 ^ state.w172;
		state.w172 = state.w86 & ~state.w172;
		state.w172 = state.w173 ^ state.w172;
		// XORs w24 into w97 in place, and the result is then combined into w173.
		state.w97 = state.w97 ^ state.w24;
		state.w173 = state.w24 & ~state.w6;
		state.w173 = state.w76 ^ state.w173;
		state.w173 = state.w173 & state.w86;
		state.w173 = state.w97 ^ state.w173;
		state.w6 = state.w24 | state.w6;
		state.w6 = state.w72 ^ state.w6;
		state.w6 = state.w86 & ~state.w6;
		state.w72 = state.w32 | state.w24;
		state.w58 = state.w58 & state.w24;
		state.w58 = state.w183 ^ state.w58;
		state.w58 = state.w86 & ~state.w58;
		state.w58 = state.w158 ^ state.w58;
		state.w158 = state.w24 & ~state.w32;
		state.w60 = state.w60 & state.w24;
		state.w60 = state.w32 ^ state.w60;
		state.w6 = state.w60 ^ state.w6;
		state.w60 = state.w24 & ~state.w32;
		// The next steps build w93 from values masked by w117 and w129 and finally XOR w44 into
		// it. At that point w44 must still hold the value from the w102 ^ w44 step, since it is
		// reassigned shortly after.
		state.w175 = state.w117 & state.w175;
		state.w175 = state.w136 ^ state.w175;
		state.w93 = state.w175 ^ state.w93;
		state.w93 = state.w93 & ~state.w161;
		state.w64 = state.w117 & ~state.w64;
		state.w64 = state.w167 ^ state.w64;
		state.w168 = state.w64 ^ state.w168;
		state.w93 = state.w168 ^ state.w93;
		state.w93 = state.w93 ^ state.w44;
		// Reads w44 before w44 is reused below for w134 & w100.
		state.w122 = state.w44 & ~state.w122;
		state.w122 = state.w102 ^ state.w122;
		state.w114 = state.w122 ^ state.w114;
		state.w71 = state.w114 ^ state.w71;
		state.w95 = state.w71 ^ state.w95;
		// Updates w115 and combines it with w9, w134 and w63; this run reuses w95, w114, w100 and
		// w71 several times as temporaries.
		state.w115 = state.w95 ^ state.w115;
		state.w95 = state.w9 & ~state.w115;
		state.w71 = state.w134 & state.w95;
		state.w114 = state.w115 & state.w9;
		state.w102 = state.w134 & state.w114;
		state.w102 = state.w95 ^ state.w102;
		state.w102 = state.w63 | state.w102;
		state.w95 = state.w9 | state.w115;
		state.w95 = state.w134 & ~state.w95;
		state.w95 = state.w95 & state.w63;
		state.w95 = state.w100 ^ state.w95;
		state.w100 = state.w115 & ~state.w9;
		state.w44 = state.w134 & state.w100;
		state.w44 = state.w100 ^ state.w44;
		state.w44 = state.w44 & state.w63;
		state.w71 = state.w100 ^ state.w71;
		state.w168 = state.w63 | state.w71;
		state.w71 = state.w71 & state.w63;
		state.w100 = state.w9 | state.w100;
		state.w64 = state.w134 & state.w100;
		state.w64 = state.w114 ^ state.w64;
		state.w71 = state.w64 ^ state.w71;
		state.w100 = state.w100 ^ state.w134;
		state.w100 = state.w63 & state.w100;
		state.w100 = state.w142 ^ state.w100;
		state.w100 = state.w89 & ~state.w100;
		state.w142 = state.w115 & ~state.w63;
		state.w142 = state.w148 ^ state.w142;
		state.w142 = state.w89 & ~state.w142;
		state.w142 = state.w71 ^ state.w142;
		state.w142 = state.w142 & ~state.w112;
		state.w71 = state.w115 ^ state.w9;
		state.w144 = state.w71 ^ state.w144;
		state.w144 = state.w89 & state.w144;
		state.w144 = state.w95 ^ state.w144;
		state.w95 = state.w134 & ~state.w71;
		state.w95 = state.w9 ^ state.w95;
		state.w148 = state.w63 | state.w95;
		state.w95 = state.w63 | state.w95;
		state.w64 = state.w134 & ~state.w71;
		state.w64 = state.w115 ^ state.w64;
		state.w95 = state.w64 ^ state.w95;
		state.w95 = state.w89 & ~state.w95;
		state.w95 = state.w168 ^ state.w95;
		state.w95 = state.w95 & ~state.w112;
		state.w168 = state.w134 & ~state.w71;
		state.w168 = state.w63 | state.w168;
		state.w114 = state.w134 & ~state.w115;
		state.w114 = state.w71 ^ state.w114;
		state.w114 = state.w114 ^ state.w63;
		state.w138 = state.w115 ^ state.w138;
		state.w102 = state.w138 ^ state.w102;
		state.w19 = state.w102 ^ state.w19;
		state.w95 = state.w19 ^ state.w95;
		// w30 changes here, and w17 is masked by the new value right away.
		state.w30 = state.w95 ^ state.w30;
		state.w17 = state.w17 & ~state.w30;
		state.w95 = state.w89 & state.w138;
		state.w95 = state.w114 ^ state.w95;
		state.w142 = state.w95 ^ state.w142;
		// Updates w40 and forms its combinations with w24 and w32; w19 and w102 both start as w40
		// & ~w24 & ~w32.
		state.w40 = state.w142 ^ state.w40;
		state.w142 = state.w40 ^ state.w24;
		state.w95 = state.w32 | state.w40;
		state.w95 = state.w142 ^ state.w95;
		state.w114 = state.w40 & ~state.w24;
		state.w19 = state.w114 & ~state.w32;
		state.w102 = state.w114 & ~state.w32;
		state.w167 = state.w24 | state.w114;
		state.w175 = state.w167 & ~state.w32;
		state.w136 = state.w167 & ~state.w32;
		state.w136 = state.w24 ^ state.w136;
		state.w60 = state.w114 ^ state.w60;
		state.w183 = state.w114 & ~state.w32;
		state.w183 = state.w24 ^ state.w183;
		state.w97 = state.w40 | state.w24;
		state.w72 = state.w97 ^ state.w72;
		state.w97 = state.w40 & ~state.w32;
		state.w56 = state.w24 & ~state.w40;
		state.w102 = state.w56 ^ state.w102;
		state.w127 = state.w24 & ~state.w56;
		state.w175 = state.w127 ^ state.w175;
		state.w81 = state.w32 | state.w127;
		state.w81 = state.w56 ^ state.w81;
		state.w185 = state.w56 & ~state.w32;
		state.w185 = state.w167 ^ state.w185;
		state.w167 = state.w56 ^ state.w32;
		state.w94 = state.w40 & ~state.w32;
		state.w94 = state.w40 ^ state.w94;
		state.w171 = state.w40 & state.w24;
		state.w171 = state.w171 & ~state.w32;
		state.w171 = state.w127 ^ state.w171;
		state.w148 = state.w138 ^ state.w148;
		state.w148 = state.w89 & state.w148;
		state.w168 = state.w138 ^ state.w168;
		state.w148 = state.w168 ^ state.w148;
		state.w148 = state.w148 | state.w112;
		state.w148 = state.w144 ^ state.w148;
		// Folds one result into w12, after which w148 is rebuilt to form the value XORed into w26.
		state.w12 = state.w148 ^ state.w12;
		state.w148 = state.w134 & state.w115;
		state.w148 = state.w71 ^ state.w148;
		state.w71 = state.w63 & state.w148;
		state.w71 = state.w138 ^ state.w71;
		state.w100 = state.w71 ^ state.w100;
		state.w148 = state.w63 & ~state.w148;
		state.w148 = state.w64 ^ state.w148;
		state.w148 = state.w89 & state.w148;
		state.w148 = state.w44 ^ state.w148;
		state.w148 = state.w112 | state.w148;
		state.w148 = state.w100 ^ state.w148;
		// w26 changes here, and the last run combines it with w4, w50, w42 and w124. w44 and w100
		// below both get w42 & ~(w4 ^ (w26 & w180)).
		state.w26 = state.w148 ^ state.w26;
		state.w148 = state.w26 & state.w4;
		state.w148 = state.w4 ^ state.w148;
		state.w148 = state.w42 & ~state.w148;
		state.w100 = state.w26 & state.w180;
		state.w100 = state.w4 ^ state.w100;
		state.w44 = state.w42 & ~state.w100;
		state.w100 = state.w42 & ~state.w100;
		state.w64 = state.w4 ^ state.w26;
		state.w64 = state.w42 & ~state.w64;
		state.w71 = state.w26 & state.w139;
		state.w71 = state.w139 ^ state.w71;
		state.w138 = state.w42 & ~state.w26;
		state.w144 = state.w26 & state.w4;
		state.w144 = state.w186 ^ state.w144;
		state.w144 = state.w42 & ~state.w144;
		state.w168 = state.w26 & ~state.w180;
		state.w168 = state.w181 ^ state.w168;
		state.w138 = state.w168 ^ state.w138;
		state.w148 = state.w168 ^ state.w148;
		state.w148 = state.w148 & ~state.w124;
		state.w168 = state.w26 & ~state.w4;
		state.w168 = state.w181 ^ state.w168;
		state.w168 = state.w42 & state.w168;
		state.w127 = state.w26 & state.w181;
		state.w127 = state.w181 ^ state.w127;
		state.w174 = state.w26 & ~state.w181;
		state.w174 = state.w50 ^ state.w174;
		state.w64 = state.w174 ^ state.w64;
		state.w64 = state.w64 & ~state.w124;
		state.w68 = state.w26 & ~state.w68;
		state.w68 = state.w68 & ~state.w42;
		state.w68 = state.w124 | state.w68;
		state.w68 = state.w138 ^ state.w68;
		state.w138 = state.w26 & state.w50;
		state.w138 = state.w186 ^ state.w138;
		state.w138 = state.w42 & ~state.w138;
		state.w174 = state.w26 & state.w4;
		state.w174 = state.w42 & ~state.w174;
		state.w174 = state.w71 ^ state.w174;
		state.w174 = state.w174 & ~state.w124;
		state.w177 = state.w26 & ~state.w181;
		state.w177 = state.w4 ^ state.w177;
		// The last two steps fold w177 into w1 and then w1 into w74, which ends the call; w1 still
		// holds the w42 & ~w180 value it took just after w42 was updated.
		state.w1 = state.w177 ^ state.w1;
		state.w74 = state.w1 ^ state.w74;
    }
}
