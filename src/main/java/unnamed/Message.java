/*
 * Data for one news item. FLAG_SHOWN marks an item already shown and is persisted. FLAG_KEEP is
 * only a temporary mark used during NewsFeed.merge.
 */
package unnamed;

public class Message {
   public static int FLAG_SHOWN = 1;
   public static int FLAG_KEEP = 2;
   public String title = null;
   public String description = null;
   public String url = null;
   protected String guid = null;
   public int flags = 0;
   public int iconResId = 0;
   public int textColor = 0;
   public int titleRes = 0;
   public int descriptionRes = 0;
   public Message replacement = null;
   public long timestamp;

}
