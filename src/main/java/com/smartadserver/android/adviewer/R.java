package com.smartadserver.android.adviewer;

/** Application constant resources. */
public final class R {
  /** Constant id values. */
  public static final class id {
      public static final int displayAd=0x7f0700d7;

      public static final int bannerTypeSpinner=0x7f0700d6;

      public static final int pageIdEditText=0x7f0700d3;

      public static final int siteIdEditText=0x7f0700d2;

      public static final int formatIdEditText=0x7f0700d4;

      public static final int targetingEditText=0x7f0700d5;

    public static final int banner                          = 0x7f0700b8;
  }

    /**
     * Constant layout values.
     */
    public static final class layout {
        /**
         * Resource identifier for the main view.
         */
        public static final int main = 0x7f03003b;
    }

    /**
     * Constant strings values.
     */
    public static final class string {

        /**
         * Site id hint.
         */
        public static final int SiteIdHint = 0x7f0c0014;
        /**
         * Page id hint.
         */
        public static final int PageIdHint = 0x7f0c0015;
        /**
         * Format id hint.
         */
        public static final int FormatIdHint = 0x7f0c0016;

        /**
         * TargetHint hint.
         */
        public static final int TargetHint = 0x7f0c0017; 

    /** 
     * Display Ad label.
     */ 
    public static final int DisplayAd           = 0x7f0c0019;

    /**
     * App name.
     */
    public static final int app_name = 0x7f0c000e;

        /**
         * Format label.
         */
        public static final int Format = 0x7f0c0018;
}
}
