/*
 * Keeps a list of news items from an RSS feed, stored in default shared preferences, and shows
 * unseen ones as toasts. The constructor restores the list through loadFeeds, and refresh starts a
 * DownloadTask. Its onDownloaded callback parses the XML, filters items by category and hands them
 * to merge. merge reconciles the list by guid, sorts it newest first, publishes it to GameSession
 * and shows at most one unseen item; the list is saved whenever contents or shown flags change.
 */
package unnamed;

import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.StringReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsFeed implements eu.almenex.core.util.DownloadListener {
   /**
    * Uptime in milliseconds when showNextMessage last showed a toast, or -1 before any; only
    * showNextMessage sets it.
    */
   protected long lastFetchUptime = -1L;
   /**
    * Wall-clock time of the last completed merge, or -1; refresh(false) waits until it is over 8
    * hours (28800000 ms) old.
    */
   protected long lastFetchTime = -1L;
   protected ArrayList items = null;
   protected ArrayList visible = null;
   /**
    * Non-null while a download runs, so refresh never starts a second one; onDownloaded sets it
    * back to null.
    */
   protected eu.almenex.core.util.DownloadTask task;

   public NewsFeed() {
      this.items = new ArrayList();
      this.visible = new ArrayList();
      this.loadFeeds();
   }

   public final void refresh() {
      this.refresh(true);
   }

   /**
    * Online, a download starts when forced or when the last merge is over 8 hours old, and only if
    * none is running. Offline, any running download is aborted and forgotten. Example: before any
    * merge lastFetchTime is -1, so -1 + 28800000 is below now and refresh(false) fetches.
    */
   public final void refresh(boolean force) {
      if(GameApplication.instance.isOnlineAndActive()) {
         if((force || this.lastFetchTime + 28800000L < eu.almenex.core.util.AppUtils.now()) && this.task == null) {
        	task = new eu.almenex.core.util.DownloadTask(this, "http://news.example/feeds/posts/default?alt=rss", null);
            this.task.start();
         }
      } else if(this.task != null) {
         this.task.abort();
         this.task = null;
      }

   }

   /**
    * Shows the first item in list order without FLAG_SHOWN, at most once per 30 seconds of uptime,
    * then saves so the flag survives a restart. It returns true only when a toast was shown.
    */
   public final boolean showNextMessage() {
      boolean shown = false;
      long now = SystemClock.uptimeMillis();
      if(this.lastFetchUptime == -1L || now - this.lastFetchUptime >= 30000L) {
         for(int index = 0; index < this.items.size(); ++index) {
            Message item = (Message)this.items.get(index);
            if((item.flags & Message.FLAG_SHOWN) == 0) {
               Message source;
               // A replacement supplies the text, but the shown flag is set on the item itself.
               if(item.replacement != null) {
                  source = item.replacement;
               } else {
                  source = item;
               }

               eu.almenex.core.util.ToastManager.showCustomToast(source.titleRes, source.title != null && !source.title.isEmpty()?source.title:null, source.descriptionRes, source.description != null && !source.description.isEmpty()?source.description:null, 0, true);
               item.flags |= Message.FLAG_SHOWN;
               this.lastFetchUptime = now;
               this.saveFeeds();
               return true;
            }
         }
      }

      return shown;
   }

   public final void publish() {
      this.visible.clear();
      // The last argument is true only after a merge in this process, since loadFeeds never sets
      // lastFetchTime.
      GameSession.instance.collectMessages(this.visible, this.items, this.lastFetchTime > 0L);
      MultiplayerManager2.instance.refreshView(16, true);
   }

   public final void loadFeeds() {
      try {
         this.items.clear();
         String encoded = PreferenceManager.getDefaultSharedPreferences(GameApplication.instance).getString("news_feed", null);
         if(encoded != null) {
            ByteBuffer packed = ByteBuffer.wrap(eu.almenex.core.util.AppUtils.fromBase64(encoded));
            ((Buffer)packed).position(packed.capacity());
            // The first int of the packed bytes, read by absolute index, gives the capacity for
            // the decoded data.
            ByteBuffer data = ByteBuffer.allocate(packed.getInt(0));
            // After decoding, data's position marks the bytes written; limit and position are then
            // reset so reading runs from 0 up to that mark.
            eu.almenex.core.util.AppUtils.instance.decryptAndInflate(packed, data, eu.almenex.core.util.AppUtils.instance.deviceKey, 0);
            ((Buffer)data).limit(data.position());
            ((Buffer)data).position(0);
            // Records follow in the order saveFeeds writes them: title, description, url, guid,
            // then a long timestamp and int flags. The two methods must change together.
            int count = data.getInt();

            for(int index = 0; index < count; ++index) {
               Message item = new Message();
               item.title = eu.almenex.core.util.AppUtils.getString(data);
               item.description = eu.almenex.core.util.AppUtils.getString(data);
               item.url = eu.almenex.core.util.AppUtils.getString(data);
               item.guid = eu.almenex.core.util.AppUtils.getString(data);
               item.timestamp = data.getLong();
               item.flags = data.getInt();
               this.items.add(item);
            }

            this.publish();
         }
      } catch (Throwable e) {
         // A failure is only logged: items keeps the records read before it and publish is
         // skipped.
         eu.almenex.core.util.AppUtils.logFormat("loadFeeds: %s", new Object[]{e.toString()});
      }

   }

   /**
    * Only title, description, url, guid, timestamp and flags are stored, so loaded items lose
    * replacement, resource ids, colour and icon.
    */
   public final void saveFeeds() {
      try {
         int count = this.items.size();
         // 132 bytes plus, per item, the four string sizes and 12 bytes for the long and int.
         // Example: strings of 10, 20, 5 and 15 bytes give 132 + 50 + 12 = 194.
         int size = 132;

         for(int index = 0; index < count; ++index) {
            Message item = (Message)this.items.get(index);
            size = size + eu.almenex.core.util.AppUtils.stringSize(item.title) + eu.almenex.core.util.AppUtils.stringSize(item.description) + eu.almenex.core.util.AppUtils.stringSize(item.guid) + eu.almenex.core.util.AppUtils.stringSize(item.url) + 12;
         }

         ByteBuffer data = ByteBuffer.allocate(size);
         ByteBuffer packed = ByteBuffer.allocate(size);
         data.putInt(count);

         for(int index = 0; index < count; ++index) {
            Message item = (Message)this.items.get(index);
            eu.almenex.core.util.AppUtils.putString(data, item.title);
            eu.almenex.core.util.AppUtils.putString(data, item.description);
            eu.almenex.core.util.AppUtils.putString(data, item.url);
            eu.almenex.core.util.AppUtils.putString(data, item.guid);
            data.putLong(item.timestamp);
            data.putInt(item.flags);
         }

         eu.almenex.core.util.AppUtils.instance.compressAndEncrypt(data, packed, eu.almenex.core.util.AppUtils.instance.deviceKey);
         // commit writes synchronously; if anything fails, the catch logs it and the previously
         // saved value stays.
         PreferenceManager.getDefaultSharedPreferences(GameApplication.instance).edit().putString("news_feed", eu.almenex.core.util.AppUtils.toBase64(packed)).commit();
      } catch (Throwable e) {
         eu.almenex.core.util.AppUtils.logFormat("saveFeeds: %s", new Object[]{e.toString()});
      }

   }

   /**
    * Parses the downloaded RSS. The event codes are XmlPullParser's: 1 END_DOCUMENT, 2 START_TAG,
    * 3 END_TAG, 4 TEXT. Start and end tags look up tagIndex, and text events reuse it.
    */
   @Override
   public final void onDownloaded(eu.almenex.core.util.DownloadTask sender, Object tag, byte[] data, int length) {
      DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
      String xml;
      if(data != null) {
         // The platform default charset decodes the bytes; null data becomes an empty document.
         xml = new String(data, 0, length);
      } else {
         xml = "";
      }

      XmlPullParser parser = null;
      // The order of this array fixes the case numbers below; index 7 means no known tag.
      String[] tags = new String[]{"item", "category", "title", "description", "guid", "pubDate", "enclosure"};

      try {
         ArrayList parsed = new ArrayList();
         parser = XmlPullParserFactory.newInstance().newPullParser();
         parser.setInput(new StringReader(xml));
         String packageName = GameApplication.instance.getPackageName();
         // Each category adds sign times match to one of these sets. A plain category gives 1 on a
         // match and 4 otherwise; a negated one gives 3 and 12.
         int packageFlags = 0;
         int platformFlags = 0;
         // Text events keep the index of the most recent start tag, so text belongs to the tag it
         // follows; an end tag resets it.
         int tagIndex = 7;
         Message item = null;

         for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.getEventType()) {
            String name = parser.getName();
            if(eventType == 2 || eventType == 3) {
               tagIndex = 0;

               while(tagIndex < 7 && !tags[tagIndex].contentEquals(name)) {
                  ++tagIndex;
               }
            }

            if(tagIndex < 7) {
               // An enclosure start tag inside an item only supplies the url attribute; other
               // events go to the item and text handling.
               if(item == null || eventType != 2 || tagIndex != 6) {
                  // Tags other than "item" only matter for their text inside an item
                  if(tagIndex == 0 || item != null && eventType == 4) {
                     if(eventType == 2) {
                        item = new Message();
                        packageFlags = 0;
                        platformFlags = 0;
                     } else if(eventType == 3) {
                        // Each set must be 0 (no such category), exactly 12, or have bit 0 without
                        // bit 1 (a plain match and no negated match). Examples: "android" gives 1
                        // and passes; "-android" gives 3 and fails; a plain category naming
                        // another package gives 4 and fails.
                        if((packageFlags == 0 || packageFlags == 12 || (packageFlags & 3) == 1) && (platformFlags == 0 || platformFlags == 12 || (platformFlags & 3) == 1)) {
                           parsed.add(item);
                        }

                        item = null;
                     } else if(eventType == 4) {
                        String text = parser.getText();
                        if(text != null && !text.isEmpty()) {
                           switch(tagIndex) {
                           case 1:
                              // Categories with a dot target a package, others a platform; a leading '-' negates
                              int sign;
                              if(text.charAt(0) == 45) {
                                 sign = 3;
                              } else {
                                 sign = 1;
                              }

                              if(sign == 3) {
                                 text = text.substring(1);
                              }

                              if(text.contains(".")) {
                                 int packageMatch;
                                 // A category ending in '.' matches any package name starting with
                                 // it; otherwise the name must be equal. Example: "com.game."
                                 // matches com.game.app, but "com.game" does not.
                                 if(text.endsWith(".") && packageName.startsWith(text) || packageName.contentEquals(text)) {
                                    packageMatch = 1;
                                 } else {
                                    packageMatch = 4;
                                 }

                                 packageFlags |= sign * packageMatch;
                              } else {
                                 int platformMatch;
                                 if(text.contains("android")) {
                                    platformMatch = 1;
                                 } else {
                                    platformMatch = 4;
                                 }

                                 platformFlags |= sign * platformMatch;
                              }
                              break;
                           case 2:
                              item.title = text;
                              break;
                           case 3:
                              item.description = text;
                              break;
                           case 4:
                              item.guid = text;
                              break;
                           case 5:
                              // A pubDate not matching the pattern above throws. That ends the
                              // whole parse, and merge is not called.
                              item.timestamp = format.parse(text).getTime();
                           }
                        }
                     }
                  }
               } else {
                  item.url = parser.getAttributeValue(null, "url");
               }
            }

            // Because of this reset, text after a closing tag is not credited to any tag.
            if(eventType == 3) {
               tagIndex = 7;
            }

            parser.next();
         }

         this.merge(parsed);
      } catch (Throwable e) {
         // A feed that cannot be read is ignored
         ;
      } finally {
         try {
            // If parser creation failed, parser is null here and the exception is absorbed by the
            // inner catch.
            parser.setInput(null);
         } catch (Throwable e) {
            ;
         }

      }

      // Cleared on success and failure alike. Since lastFetchTime changes only in merge,
      // refresh(false) retries after a failed fetch.
      this.task = null;
   }

   /**
    * Matches fetched items to stored ones by guid, using FLAG_KEEP as a temporary mark. Fetched
    * items without a guid are ignored. A known guid updates the stored item's text and url but
    * keeps its flags and timestamp. A new guid is appended, and stored items absent from this
    * fetch are removed.
    */
   public final void merge(ArrayList fetched) {
      int fetchedCount = fetched.size();

      int index;
      int count;
      for(index = 0; index < fetchedCount; ++index) {
         Message item = (Message)fetched.get(index);
         if(item.guid != null && !item.guid.isEmpty()) {
            String title;
            if(item.title != null) {
               title = item.title;
            } else {
               title = "";
            }

            item.title = title;
            String description;
            if(item.description != null) {
               description = item.description;
            } else {
               description = "";
            }

            item.description = description;
            count = this.items.size();

            for(int existingIndex = 0; existingIndex < count; ++existingIndex) {
               Message existing = (Message)this.items.get(existingIndex);
               // A guid repeated within one fetch matches the copy appended earlier, so each guid
               // is stored once.
               if(existing.guid.contentEquals(item.guid)) {
                  existing.title = item.title;
                  existing.description = item.description;
                  existing.url = item.url;
                  existing.flags |= Message.FLAG_KEEP;
                  item = null;
                  break;
               }
            }

            if(item != null) {
               item.flags |= Message.FLAG_KEEP;
               this.items.add(item);
            }
         }
      }

      int next;
      // The index advances only when nothing was removed, so the element that shifted into this
      // slot is not skipped.
      for(index = 0; index < this.items.size(); index = next) {
         Message item = (Message)this.items.get(index);
         if((item.flags & Message.FLAG_KEEP) != 0) {
            item.flags &= ~Message.FLAG_KEEP;
            next = index + 1;
         } else {
            this.items.remove(index);
            next = index;
         }
      }

      count = this.items.size();

      // Sort newest first
      for(index = 0; index < count; ++index) {
         // Selection sort: the inner loop carries the newest candidate so far and needs a strictly
         // greater timestamp to replace it. The winner is then swapped into position.
         Message newest = (Message)this.items.get(index);
         int newestIndex = index;

         for(next = index + 1; next < count; ++next) {
            Message candidate = (Message)this.items.get(next);
            if(candidate.timestamp > newest.timestamp) {
               newestIndex = next;
            } else {
               candidate = newest;
            }

            newest = candidate;
         }

         if(newestIndex != index) {
            this.items.set(newestIndex, this.items.get(index));
            this.items.set(index, newest);
         }
      }

      this.lastFetchTime = eu.almenex.core.util.AppUtils.now();
      this.publish();
      // showNextMessage already saves when it shows something, so this save is only needed
      // otherwise.
      if(!this.showNextMessage()) {
         this.saveFeeds();
      }

   }
}
