/*
 * Manages a billing connection for the product entries kept in peers. connect creates a
 * BillingHelper only when a live owner is attached or start set keepAlive; disconnectIfUnused
 * disposes it once neither holds. After setup, the inventory is queried by product name, and
 * onInventoryLoaded fills labels and price and records owned products in connectedPeers. Purchases
 * carry the current room id as payload, and onPurchaseFinished checks it against that id before
 * marking a product owned.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class PeerRegistry implements BillingSetupListener, InventoryListener, PurchaseListener {
   public ArrayList peers = new ArrayList();
   public HashSet connectedPeers = new HashSet();
   public boolean ready = false;
   private boolean keepAlive;
   private WeakReference owner;
   private BillingHelper connection;

   /**
    * The name is the product id used for inventory queries and purchase matching.
    */
   public final void addPeer(String name, int topValue, int bottomValue) {
      ShopItem item = new ShopItem(name, topValue, bottomValue);
      this.peers.add(item);
   }

   /**
    * Does nothing without an open connection. The room id is sent as payload and compared again in
    * onPurchaseFinished, and any exception is swallowed.
    */
   public final void invite(Activity activity, String productId) {
      try {
         String roomId = MultiplayerManager2.instance.getRoomId();
         if(this.connection != null) {
            byte requestCode = 6;
            BillingHelper helper = this.connection;
            PeerRegistry listener = this;
            helper.launchPurchaseFlow(activity, productId, requestCode, listener, roomId);
         }
      } catch (Throwable e) {
         ;
      }

   }

   /**
    * keepAlive holds the connection open with no owner attached; stop clears it and disconnects if
    * no owner remains.
    */
   public final synchronized void start() {
      this.keepAlive = true;
      this.connect();
   }

   protected final synchronized void stop() {
      this.keepAlive = false;
      this.disconnectIfUnused();
   }

   /**
    * The owner is held weakly, so it can be collected without detach; disconnectIfUnused then
    * treats it as gone.
    */
   public final synchronized void attach(Object target) {
      this.owner = new WeakReference(target);
      this.connect();
   }

   /**
    * Clears the owner only if it is this target or already collected, so a stale detach cannot
    * drop a newer owner.
    */
   public final synchronized void detach(Object target) {
      if(this.owner != null && (this.owner.get() == target || this.owner.get() == null)) {
         this.owner = null;
      }

      this.disconnectIfUnused();
   }

   protected final void connect() {
      if(this.connection == null) {
         if(this.owner != null && this.owner.get() != null || this.keepAlive) {
            GameApplication application = GameApplication.instance;
            // The key is entry 18 of the application's string table; setup reports to
            // onSetupFinished.
            String key = (String)GameApplication.instance.stringTable.get(18);
            BillingHelper created = new BillingHelper(application, key);
            this.connection = created;
            BillingHelper current = this.connection;
            PeerRegistry listener = this;
            current.startSetup(listener);
         }
      }
   }

   protected final void disconnectIfUnused() {
      if(this.connection != null && (this.owner == null || this.owner.get() == null) && !this.keepAlive) {
         this.connection.dispose();
         this.connection = null;
      }
   }

   /**
    * Failed setup stops; with products, the inventory is queried; with none, ready is set at once
    * and the connection released.
    */
   @Override
   public final void onSetupFinished(BillingResult result) {
      if(!result.isSuccess()) {
         this.stop();
      } else if(this.peers.size() > 0) {
         ArrayList names = new ArrayList();
         int count = this.peers.size();

         for(int index = 0; index < count; ++index) {
            String name = ((ShopItem)this.peers.get(index)).name;
            names.add(name);
         }

         try {
            BillingHelper helper = this.connection;
            PeerRegistry listener = this;
            helper.queryInventory(true, names, listener);
         } catch (Throwable e) {
            ;
         }
      } else {
         this.ready = true;
         this.stop();
      }

   }

   /**
    * Price text goes into placeholderText; owned products are marked filtered and added to
    * connectedPeers. stop runs on success and failure, clearing keepAlive.
    */
   @Override
   public final synchronized void onInventoryLoaded(BillingResult result, Inventory inventory) {
      if(result.isSuccess()) {
         this.ready = true;
         int count = this.peers.size();

         for(int index = 0; index < count; ++index) {
            ShopItem item = (ShopItem)this.peers.get(index);
            ProductDetails details = inventory.getDetails(item.name);
            if(details != null) {
               item.topLabel = details.getTitle();
               item.bottomLabel = details.getDescription();
               item.placeholderText = details.getPrice();
               boolean owned = inventory.hasPurchase(item.name);
               item.filtered = owned;
               if(item.filtered) {
                  this.connectedPeers.add(item.name);
               }
            }
         }

         MultiplayerManager2.instance.refreshView(128, false);
      }

      this.stop();
   }

   /**
    * A purchase whose payload matches the room id marks the item and adds the product id to
    * connectedPeers, even when no item has that name. The inventory is then re-queried whenever
    * products exist, whatever the result.
    */
   @Override
   public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
      if(result.isSuccess() && eu.almenex.core.util.AppUtils.stringEquals(purchase.getPayload(), MultiplayerManager2.instance.getRoomId())) {
         String productId = purchase.getProductId();
         int count = this.peers.size();

         for(int index = 0; index < count; ++index) {
            ShopItem item = (ShopItem)this.peers.get(index);
            if(eu.almenex.core.util.AppUtils.stringEquals(item.name, productId)) {
               item.filtered = true;
               break;
            }
         }

         this.connectedPeers.add(productId);
         MultiplayerManager2.instance.refreshView(128, false);
      }

      if(this.peers.size() > 0) {
         ArrayList names = new ArrayList();

         for(int index = 0; index < this.peers.size(); ++index) {
            ShopItem item = (ShopItem)this.peers.get(index);
            names.add(item.name);
         }

         this.connection.queryInventory(true, names, this);
      }

   }
}
