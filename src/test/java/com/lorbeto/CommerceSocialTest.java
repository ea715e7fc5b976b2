/*
 * Runs inventory, products and purchases, Facebook login and connection, and friend invitations
 * against BackendServer. Each test signs up fresh users through BackendTestBase, runs actions with
 * sync(), and checks both the returned StatusCodes and the local maps and lists the actions
 * refresh. The count() helper reads an item's quantity as 0 when there is no bundle, so removals
 * to zero can be checked by number.
 */
package com.lorbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Inventory, products and purchases, Facebook and friends against the backend stand-in.
 */
public class CommerceSocialTest extends BackendTestBase {

    /**
     * findItemBundle returns null for an item the inventory lacks, and that counts as 0.
     */
    private static int count(InventoryMap inventory, String name) {
        ItemBundle bundle = inventory.findItemBundle(name);
        return bundle == null ? 0 : bundle.getQuantity();
    }

    /**
     * Adds and removes items and checks that the local inventory follows the backend: coins go 40
     * + 5 - 15 = 30 and gems reach 3. Removing more than is held, or an item never held, fails
     * with INVENTORY_NOT_ENOUGH_ITEMS and changes nothing.
     */
    @Test
    public void inventoryKeepsInStepWithTheBackend() {
        User alice = signedUp("alice").getUser();
        InventoryMap inventory = alice.inventory();
        assertEquals(StatusCodes.SUCCESS, inventory.get().sync());
        assertTrue(inventory.isEmpty());

        assertEquals(StatusCodes.SUCCESS, inventory.addItem("coins", 40).sync());
        Map<String, Integer> more = new HashMap<String, Integer>();
        more.put("coins", 5);
        more.put("gems", 3);
        assertEquals(StatusCodes.SUCCESS, inventory.addItems(more).sync());
        assertEquals(StatusCodes.SUCCESS, inventory.removeItem("coins", 15).sync());
        assertEquals(30, count(inventory, "coins"));
        assertEquals(3, count(inventory, "gems"));

        assertEquals(StatusCodes.INVENTORY_NOT_ENOUGH_ITEMS, inventory.removeItem("gems", 4).sync());
        assertEquals(StatusCodes.INVENTORY_NOT_ENOUGH_ITEMS, inventory.removeItem("sword", 1).sync());
        assertEquals(StatusCodes.SUCCESS, inventory.removeItem("gems", 3).sync());
        // A bundle whose quantity reaches 0 disappears from the map instead of staying at zero.
        assertNull(inventory.findItemBundle("gems"));

        // Clearing and reloading proves the server holds the same totals: only coins, at 30.
        inventory.clear();
        assertEquals(StatusCodes.SUCCESS, inventory.get().sync());
        assertEquals(1, inventory.size());
        assertEquals(30, count(inventory, "coins"));
        // The inventory id is "inventory-" followed by the user's id.
        assertEquals("inventory-" + alice.getId(), inventory.getInventoryId());

        // A bundle that names no product of the app's (none are loaded here) is added by its name.
        assertEquals(StatusCodes.SUCCESS, inventory.addItem(inventory.findItemBundle("coins"), 5).sync());
        // 30 + 5 = 35.
        assertEquals(35, count(inventory, "coins"));
    }

    /**
     * Lists the two products and their fields, then buys with items. getCostInItems maps item name
     * to quantity, and one sword costs 30 coins, which sets the numbers below.
     */
    @Test
    public void productsAreListedAndBoughtWithItems() {
        LorbetoApp app = signedUp("buyer");
        ProductMap products = app.getProduct();
        assertEquals(StatusCodes.SUCCESS, products.get().sync());
        assertEquals(2, products.size());
        // Products are fetched by position; here index 0 is sword and index 1 is starter.
        Product sword = products.get(0);
        Product starter = products.get(1);
        assertEquals("sword", sword.getProductId());
        assertEquals("Sword", sword.getName());
        assertEquals("item", sword.getCategory());
        assertTrue(sword.getEarnable());
        assertFalse(sword.getIsBundle());
        assertEquals("2.0", sword.getCostInDollars());
        assertEquals(Integer.valueOf(30), sword.getCostInItems().get("coins"));
        assertEquals(Integer.valueOf(1), sword.getRewardItems().get("sword"));
        assertEquals("com.example.sword", sword.getInAppIds().get("google"));
        assertFalse(sword.getCreatedAt().isEmpty());
        assertEquals(sword.getCreatedAt(), sword.getUpdatedAt());
        assertEquals("starter", starter.getProductId());
        assertTrue(starter.getIsBundle());
        assertEquals("0.99", starter.getCostInDollars());
        assertEquals(2, starter.getRewardItems().size());

        InventoryMap inventory = app.getUser().inventory();
        // A new user holds no coins, so the first purchase fails.
        assertEquals(StatusCodes.INVENTORY_NOT_ENOUGH_ITEMS, products.buyItem(sword, 1).sync());
        assertEquals(StatusCodes.SUCCESS, inventory.addItem("coins", 70).sync());
        // 70 coins buy two swords at 30 each, leaving 70 - 60 = 10 coins and 2 swords.
        assertEquals(StatusCodes.SUCCESS, products.buyItem(sword, 2).sync());
        assertEquals(10, count(inventory, "coins"));
        assertEquals(2, count(inventory, "sword"));
        // 10 coins are short of 30, and the failed purchases leave the coin count at 10.
        assertEquals(StatusCodes.INVENTORY_NOT_ENOUGH_ITEMS, products.buyItem(sword, 1).sync());
        // "shield" is not among the listed products, so buying it fails with
        // INVENTORY_INVALID_ITEM.
        assertEquals(StatusCodes.INVENTORY_INVALID_ITEM, products.buyItem("shield", 1).sync());
        assertEquals(10, count(inventory, "coins"));

        // Adding starter once directly and twice through its inventory bundle gives 1 + 2 = 3.
        assertEquals(StatusCodes.SUCCESS, inventory.addItem(starter, 1).sync());
        assertEquals(StatusCodes.SUCCESS, inventory.addItem(inventory.findItemBundle("starter"), 2).sync());
        assertEquals(3, count(inventory, "starter"));
    }

    /**
     * A purchase receipt is refused with INVENTORY_INVALID_PURCHASE, and leaves the inventory
     * empty, until the server approves that exact receipt. approvePurchase(paid) does not cover a
     * receipt with another order id, and once approved the receipt grants 50 coins and one shield.
     */
    @Test
    public void googlePurchaseNeedsApprovalAndGivesTheRewards() {
        InventoryMap inventory = signedUp("payer").getUser().inventory();
        String paid = "{\"orderId\":\"o1\",\"productId\":\"com.example.starter\"}";
        String other = "{\"orderId\":\"o2\",\"productId\":\"com.example.starter\"}";
        assertEquals(StatusCodes.INVENTORY_INVALID_PURCHASE, inventory.addGoogleItem(paid, "sig").sync());
        assertEquals(StatusCodes.SUCCESS, inventory.get().sync());
        assertTrue(inventory.isEmpty());

        server.approvePurchase(paid);
        assertEquals(StatusCodes.INVENTORY_INVALID_PURCHASE, inventory.addGoogleItem(other, "sig").sync());
        assertEquals(StatusCodes.SUCCESS, inventory.addGoogleItem(paid, "sig").sync());
        assertEquals(50, count(inventory, "coins"));
        assertEquals(1, count(inventory, "shield"));
    }

    /**
     * facebookLogin with an unknown token fails and sets no session. A valid token makes a user
     * named from the Facebook profile, and logging in with the same token from another app finds
     * that same user.
     */
    @Test
    public void facebookLoginFindsOrMakesTheUser() {
        LorbetoApp app = newApp();
        assertEquals(StatusCodes.FACEBOOK_TOKEN_ERROR, app.facebookLogin("no-such-token").sync());
        assertFalse(app.getUser().hasSessionId());

        assertEquals(StatusCodes.SUCCESS, app.facebookLogin("fb-token-ann").sync());
        User ann = app.getUser();
        assertTrue(ann.hasId());
        assertTrue(ann.hasSessionId());
        assertEquals("ann.lee", ann.getName());
        assertEquals("fb1", ann.getFacebookId());
        // The new session works for ordinary calls such as reading the inventory.
        assertEquals(StatusCodes.SUCCESS, ann.inventory().get().sync());

        LorbetoApp again = newApp();
        assertEquals(StatusCodes.SUCCESS, again.facebookLogin("fb-token-ann").sync());
        assertEquals(ann.getId(), again.getUser().getId());
    }

    /**
     * Connecting and disconnecting a Facebook account, and how it changes a friend's Facebook
     * list. bob has no connection to remove, cannot take ann's Facebook id, and cannot connect
     * twice.
     */
    @Test
    public void facebookConnectAndFriends() {
        LorbetoApp ann = newApp();
        assertEquals(StatusCodes.SUCCESS, ann.facebookLogin("fb-token-ann").sync());
        LorbetoApp bob = signedUp("bobby");
        User bobUser = bob.getUser();
        assertEquals(StatusCodes.FACEBOOK_NOT_CONNECTED, bobUser.facebookDeauthorizeAccount().sync());
        assertEquals(StatusCodes.FACEBOOK_ID_TAKEN, bobUser.facebookConnectAccount("fb-token-ann").sync());
        assertEquals(StatusCodes.FACEBOOK_TOKEN_ERROR, bobUser.facebookConnectAccount("no-such-token").sync());
        assertEquals(StatusCodes.SUCCESS, bobUser.facebookConnectAccount("fb-token-bob").sync());
        assertEquals(StatusCodes.FACEBOOK_ALREADY_CONNECTED, bobUser.facebookConnectAccount("fb-token-bob").sync());

        // The friends list holds the Facebook friends who have app accounts, with their user ids.
        // The invited list holds those without one, whose user id is empty.
        FriendFacebookList facebook = ann.getUser().getFacebookFriends();
        assertEquals(StatusCodes.SUCCESS, facebook.get("fb-token-ann").sync());
        assertEquals(1, facebook.getFriends().size());
        FriendFacebook friend = facebook.getFriends().get(0);
        assertEquals(bobUser.getId(), friend.getUserId());
        assertEquals("fb2", friend.getFacebookId());
        assertEquals("Bob", friend.getFirstName());
        assertEquals("Ray", friend.getLastName());
        assertEquals("bob.ray", friend.getUsername());
        assertFalse(friend.getPictureUrl().isEmpty());
        assertEquals(1, facebook.getInvitedFriends().size());
        assertEquals("fb3", facebook.getInvitedFriends().get(0).getFacebookId());
        assertEquals("", facebook.getInvitedFriends().get(0).getUserId());

        // Once bob is disconnected he moves from ann's friends list to her invited list, which
        // grows from 1 to 2.
        assertEquals(StatusCodes.SUCCESS, bobUser.facebookDeauthorizeAccount().sync());
        assertEquals(StatusCodes.SUCCESS, facebook.get("fb-token-ann").sync());
        assertTrue(facebook.getFriends().isEmpty());
        assertEquals(2, facebook.getInvitedFriends().size());
        // A failed fetch leaves the previous lists in place.
        assertEquals(StatusCodes.FACEBOOK_TOKEN_ERROR, facebook.get("no-such-token").sync());
        assertEquals(2, facebook.getInvitedFriends().size());
    }

    /**
     * Runs invitations between a name user, a second name user and an e-mail user. It checks that
     * invitations can be sent by name or address, that duplicates, unknown users and self-invites
     * are refused, and that answers are accept, reject or block. It then covers the friend list,
     * opponents and deletion from either side.
     */
    @Test
    public void friendsInviteAnswerListAndDelete() {
        FriendList ann = signedUp("annie").getUser().getFriends();
        FriendList bob = signedUp("bobby").getUser().getFriends();
        LorbetoApp cidApp = newApp();
        assertEquals(StatusCodes.SUCCESS, cidApp.signup("cid@example.com").sync());
        FriendList cid = cidApp.getUser().getFriends();

        assertEquals(StatusCodes.SUCCESS, ann.sendFriendInvite("bobby", "hi bob").sync());
        assertEquals(StatusCodes.SUCCESS, ann.sendFriendInvite("cid@example.com", "hi cid").sync());
        // A second invite to someone already invited gives FRIEND_EXISTING.
        assertEquals(StatusCodes.FRIEND_EXISTING, ann.sendFriendInvite("bobby", "again").sync());
        assertEquals(StatusCodes.FRIEND_NOT_FOUND, ann.sendFriendInvite("nobody", "hi").sync());
        // Inviting oneself is refused as FRIEND_INVALID_REQUEST.
        assertEquals(StatusCodes.FRIEND_INVALID_REQUEST, ann.sendFriendInvite("annie", "hi").sync());

        assertEquals(StatusCodes.SUCCESS, ann.getFriendInvitations().sync());
        // ann sees both of her invitations, typed "sent", with bobby's first.
        assertEquals(2, ann.friendInvitations.size());
        assertEquals("sent", ann.friendInvitations.get(0).getType());
        assertEquals("bobby", ann.friendInvitations.get(0).getUsername());
        assertEquals(StatusCodes.SUCCESS, bob.getFriendInvitations().sync());
        assertEquals(1, bob.friendInvitations.size());
        FriendInvitation toBob = bob.friendInvitations.get(0);
        assertEquals("received", toBob.getType());
        assertEquals("annie", toBob.getUsername());
        assertEquals("hi bob", toBob.getMessage());
        assertFalse(toBob.getCreatedAt().isEmpty());

        assertEquals(StatusCodes.SUCCESS, cid.getFriendInvitations().sync());
        String toCid = cid.friendInvitations.get(0).getId();
        // bob cannot answer an invitation that was sent to cid.
        assertEquals(StatusCodes.FRIEND_INVITE_NOT_FOUND, bob.sendInviteResponse(toCid, FriendList.InviteResponse.accept, null).sync());
        assertEquals(StatusCodes.SUCCESS, bob.sendInviteResponse(toBob.getId(), FriendList.InviteResponse.accept, "ok").sync());
        // An invitation that has been answered cannot be answered again.
        assertEquals(StatusCodes.FRIEND_INVITE_RESPONDED, bob.sendInviteResponse(toBob.getId(), FriendList.InviteResponse.reject, null).sync());
        assertEquals(StatusCodes.SUCCESS, cid.sendInviteResponse(toCid, FriendList.InviteResponse.reject, null).sync());
        assertEquals(StatusCodes.SUCCESS, ann.sendFriendInvite("cid@example.com", "please").sync());
        assertEquals(StatusCodes.SUCCESS, cid.getFriendInvitations().sync());
        String again = cid.friendInvitations.get(0).getId();
        // After cid rejected ann's first invite, ann could invite again, and this time cid blocks
        // her.
        assertEquals(StatusCodes.SUCCESS, cid.sendInviteResponse(again, FriendList.InviteResponse.block, null).sync());
        assertEquals(StatusCodes.SUCCESS, ann.getFriendInvitations().sync());
        // Once every invitation has been answered, ann's list is empty.
        assertTrue(ann.friendInvitations.isEmpty());

        // Only the accepted invitation makes friends: ann and bob list each other as installed
        // users, and cid lists no one.
        assertEquals(StatusCodes.SUCCESS, ann.getInvitedFriends().sync());
        assertEquals(1, ann.invitedFriends.size());
        assertEquals("bobby", ann.invitedFriends.get(0).getName());
        assertTrue(ann.invitedFriends.get(0).getInstalled());
        assertEquals(StatusCodes.SUCCESS, bob.getInvitedFriends().sync());
        assertEquals("annie", bob.invitedFriends.get(0).getName());
        assertEquals(StatusCodes.SUCCESS, cid.getInvitedFriends().sync());
        assertTrue(cid.invitedFriends.isEmpty());

        // cid asks for 1 opponent and gets one, though cid has no friends. ann asks for 5 and gets
        // two, with bobby first.
        assertEquals(StatusCodes.SUCCESS, cid.getOpponents(1).sync());
        assertEquals(1, cid.opponents.size());
        assertEquals(StatusCodes.SUCCESS, ann.getOpponents(5).sync());
        assertEquals(2, ann.opponents.size());
        assertEquals("bobby", ann.opponents.get(0).getName());

        // Deleting the friendship from ann's side removes it for bob as well, so bob's later
        // delete by name finds nothing.
        assertEquals(StatusCodes.SUCCESS, ann.deleteFriend(ann.invitedFriends.get(0)).sync());
        assertEquals(StatusCodes.SUCCESS, bob.getInvitedFriends().sync());
        assertTrue(bob.invitedFriends.isEmpty());
        assertEquals(StatusCodes.FRIEND_NOT_FOUND, bob.deleteFriend("annie").sync());
        // A new invite and acceptance rebuild the friendship, which bob then deletes by name,
        // leaving ann's list empty.
        assertEquals(StatusCodes.SUCCESS, bob.sendFriendInvite("annie", "back").sync());
        assertEquals(StatusCodes.SUCCESS, ann.getFriendInvitations().sync());
        assertEquals(StatusCodes.SUCCESS, ann.sendInviteResponse(ann.friendInvitations.get(0).getId(), FriendList.InviteResponse.accept, null).sync());
        assertEquals(StatusCodes.SUCCESS, bob.deleteFriend("annie").sync());
        assertEquals(StatusCodes.SUCCESS, ann.getInvitedFriends().sync());
        assertTrue(ann.invitedFriends.isEmpty());
    }
}
