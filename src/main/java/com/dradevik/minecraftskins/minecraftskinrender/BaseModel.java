/*
 * Model that passes a fixed set of constants to the ModelBase constructor, then builds an 80-entry
 * texture-coordinate table and hands it to applyUv. The table is ten groups of eight floats, each
 * read as four (u, v) pairs. Most u values are shifted right by pixelOffset, and the last two
 * groups by eight times that. uvDefault holds a separate table of literal values in the same
 * grouping.
 */
package com.dradevik.minecraftskins.minecraftskinrender;

public class BaseModel extends ModelBase {
    /**
     * 1/64 = 0.015625, the shift added to u coordinates below.
     */
    float pixelOffset = 1F/64F;

    protected float[] uvArray;
    protected float[] uvDefault;

    public BaseModel() {
        super(3.1764708F, 12.705883F, 4.2352943F, 5.5f, 2, 0, -0.5f, 1, 0,0, 10, -10, 1, 20, -20, true, -1);

        uvArray = new float[80];

        // First pair: u = 0.015625 + 0.84375 = 0.859375, v = 1.0; the next pair has the same u at
        // v = 0.90625.
        uvArray[0] = pixelOffset + 0.84375F;
        uvArray[1] = 1.0F;
        uvArray[2] = pixelOffset + 0.84375F;
        uvArray[3] = 0.90625F;
        uvArray[4] = pixelOffset + 0.796875F;
        uvArray[5] = 0.90625F;
        uvArray[6] = pixelOffset + 0.796875F;
        uvArray[7] = 1.0F;

        uvArray[8] = pixelOffset + 0.84375F;
        uvArray[9] = 0.90625F;
        uvArray[10] = pixelOffset + 0.84375F;
        uvArray[11] = 0.8125F;
        uvArray[12] = pixelOffset + 0.796875F;
        uvArray[13] = 0.8125F;
        uvArray[14] = pixelOffset + 0.796875F;
        uvArray[15] = 0.90625F;

        uvArray[16] = pixelOffset + 0.796875F;
        uvArray[17] = 0.8125F;
        uvArray[18] = pixelOffset + 0.796875F;
        uvArray[19] = 0.75F;
        uvArray[20] = pixelOffset + 0.84375F;
        uvArray[21] = 0.75F;
        uvArray[22] = pixelOffset + 0.84375F;
        uvArray[23] = 0.8125F;

        // In this group the first two u values are plain 0.90625 without the offset, while the
        // last two carry it and equal 0.859375.
        uvArray[24] = 0.90625F;
        uvArray[25] = 0.8125F;
        uvArray[26] = 0.90625F;
        uvArray[27] = 0.75F;
        uvArray[28] = pixelOffset + 0.84375F;
        uvArray[29] = 0.75F;
        uvArray[30] = pixelOffset + 0.84375F;
        uvArray[31] = 0.8125F;

        uvArray[32] = pixelOffset + 0.84375F;
        uvArray[33] = 1.0F;
        uvArray[34] = pixelOffset + 0.84375F;
        uvArray[35] = 0.90625F;
        uvArray[36] = pixelOffset + 0.90625F;
        uvArray[37] = 0.90625F;
        uvArray[38] = pixelOffset + 0.90625F;
        uvArray[39] = 1.0F;

        uvArray[40] = pixelOffset + 0.84375F;
        uvArray[41] = 0.90625F;
        uvArray[42] = pixelOffset + 0.84375F;
        uvArray[43] = 0.8125F;
        uvArray[44] = pixelOffset + 0.90625F;
        uvArray[45] = 0.8125F;
        uvArray[46] = pixelOffset + 0.90625F;
        uvArray[47] = 0.90625F;

        // Here the first two u values are plain 0.75, and the last two are 0.015625 + 0.796875 =
        // 0.8125.
        uvArray[48] = 0.75F;
        uvArray[49] = 1.0F;
        uvArray[50] = 0.75F;
        uvArray[51] = 0.90625F;
        uvArray[52] = pixelOffset + 0.796875F;
        uvArray[53] = 0.90625F;
        uvArray[54] = pixelOffset + 0.796875F;
        uvArray[55] = 1.0F;

        uvArray[56] = 0.75F;
        uvArray[57] = 0.90625F;
        uvArray[58] = 0.75F;
        uvArray[59] = 0.8125F;
        uvArray[60] = pixelOffset + 0.796875F;
        uvArray[61] = 0.8125F;
        uvArray[62] = pixelOffset + 0.796875F;
        uvArray[63] = 0.90625F;

        // These two groups shift by 8 * 0.015625 = 0.125, so u becomes 0.96875 and 0.921875.
        uvArray[64] = pixelOffset * 8 + 0.84375F;
        uvArray[65] = 1.0F;
        uvArray[66] = pixelOffset * 8 + 0.84375F;
        uvArray[67] = 0.90625F;
        uvArray[68] = pixelOffset * 8 + 0.796875F;
        uvArray[69] = 0.90625F;
        uvArray[70] = pixelOffset * 8 + 0.796875F;
        uvArray[71] = 1.0F;

        uvArray[72] = pixelOffset * 8 + 0.84375F;
        uvArray[73] = 0.90625F;
        uvArray[74] = pixelOffset * 8 + 0.84375F;
        uvArray[75] = 0.8125F;
        uvArray[76] = pixelOffset * 8 + 0.796875F;
        uvArray[77] = 0.8125F;
        uvArray[78] = pixelOffset * 8 + 0.796875F;
        uvArray[79] = 0.90625F;

        // Literal values with no offset term; its first u is 0.8125 where uvArray has 0.859375.
        uvDefault = new float[] {0.8125F,1.0F,0.8125F,0.90625F,0.875F,0.90625F,0.875F,1.0F, 0.8125F,0.90625F,0.8125F,0.8125F,0.875F,0.8125F,0.875F,0.90625F, 0.8125F,0.8125F,0.8125F,0.75F,0.875F,0.75F,0.875F,0.8125F, 0.875F,0.8125F,0.875F,0.75F,0.9375F,0.75F,0.9375F,0.8125F, 0.875F,1.0F,0.875F,0.90625F,0.9375F,0.90625F,0.9375F,1.0F, 0.875F,0.90625F,0.875F,0.8125F,0.9375F,0.8125F,0.9375F,0.90625F, 0.75F,1.0F,0.75F,0.90625F,0.8125F,0.90625F,0.8125F,1.0F, 0.75F,0.90625F,0.75F,0.8125F,0.8125F,0.8125F,0.8125F,0.90625F, 0.9375F,1.0F,0.9375F,0.90625F,1.0F,0.90625F,1.0F,1.0F, 0.9375F,0.90625F,0.9375F,0.8125F,1.0F,0.8125F,1.0F,0.90625F};

        // The shifted uvArray is the table applied here.
        this.applyUv(uvArray);
    }
}
