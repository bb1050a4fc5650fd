package tv.danmaku.ijk.media.a;

public final class c {

    /**  aapt resource value: 0x7f0c0119 */
    public static final class a_2 {

        /**
         * Compile-time constant inlined into callers; changing it requires recompiling them.
         */
        public static final int ijkplayer_dummy = 0x7f0c0119;
    }
}
