/*
 * Exercises leaderboards and turn-based matches end to end: each test signs users up through
 * BackendTestBase, drives the library's actions and checks the status code each sync() returns.
 * The helpers wrap common setup (a friendship, a score, reloading the single open match), and
 * members() turns a loaded board into strings that compare as whole lists. A match object held
 * from an earlier load can lag behind the server, so the tests reload the map or re-read entries
 * from it before checking match state after a change.
 */
package com.lorbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Leaderboards and turn-based matches, through the library against the backend stand-in.
 */
public class LeaderboardMatchTest extends BackendTestBase {

    /** "name rank score" of each member, to compare whole lists at once. */
    private static List<String> members(Leaderboard board) {
        List<String> list = new ArrayList<String>();
        for (LeaderboardMember member : board.getMembers()) {
            // The assertions expect getMemberId to hold the user name, so entries read like
            // "ann.lee 3 50", in the order the last loaded list came back.
            list.add(member.getMemberId() + " " + member.getRank() + " " + member.getScore());
        }
        return list;
    }

    private static List<String> list(String... items) {
        return java.util.Arrays.asList(items);
    }

    private static void befriend(LorbetoApp from, LorbetoApp to) {
        assertEquals(StatusCodes.SUCCESS, from.getUser().getFriends().sendFriendInvite(to.getUser().getName(), "hi").sync());
        assertEquals(StatusCodes.SUCCESS, to.getUser().getFriends().getFriendInvitations().sync());
        // Takes the first pending invitation, so this relies on the invitation from `from` being
        // the first one loaded.
        String id = to.getUser().getFriends().friendInvitations.get(0).getId();
        assertEquals(StatusCodes.SUCCESS,
                to.getUser().getFriends().sendInviteResponse(id, FriendList.InviteResponse.accept, null).sync());
    }

    private static void score(LorbetoApp app, String board, int score) {
        // Uses a throwaway Leaderboard, so setting a score never touches a board instance the test
        // reads later.
        assertEquals(StatusCodes.SUCCESS, new Leaderboard(app).setUserScore(board, score).sync());
    }

    /** The user's one open match, reloaded. */
    private static OpenMatch open(LorbetoApp app) {
        assertEquals(StatusCodes.SUCCESS, app.getUser().getOpenedMatches().get().sync());
        // Fails when the user has zero or several open matches, since the caller would otherwise
        // get an arbitrary one from values().
        assertEquals(1, app.getUser().getOpenedMatches().size());
        return app.getUser().getOpenedMatches().values().iterator().next();
    }

    @Test
    public void leaderboardsRankEachListWithinItsOwnMembers() {
        LorbetoApp cid = signedUp("cid.moe");
        LorbetoApp dan = signedUp("dan");
        LorbetoApp bob = signedUp("bob.ray");
        LorbetoApp ann = signedUp("ann.lee");
        // Ann's friend list holds bob, her Facebook list holds cid (both connected), and her one
        // match makes dan her opponent; each list below ranks a different subset of the same
        // scores.
        befriend(ann, bob);
        assertEquals(StatusCodes.SUCCESS, ann.getUser().facebookConnectAccount("fb-token-ann").sync());
        assertEquals(StatusCodes.SUCCESS, cid.getUser().facebookConnectAccount("fb-token-cid").sync());
        assertEquals(StatusCodes.SUCCESS, ann.getUser().getOpenedMatches().createNewMatch("dan").sync());

        assertEquals(StatusCodes.SUCCESS, ann.getLeaderboards().get().sync());
        assertEquals(2, ann.getLeaderboards().size());
        // l2 is the reversed board, where a lower score ranks higher.
        Leaderboard speed = ann.getLeaderboards().get("l2");
        assertEquals("speed", speed.getName());
        assertTrue(speed.getReverseMark());
        assertFalse(ann.getLeaderboards().get("l1").getReverseMark());
        assertTrue(speed.getCreatedAt() > 0);

        // Ann's second, worse score doesn't replace her first: on points 40 loses to 50, and on
        // reversed speed 25 loses to 20, so her kept scores are 50 and 20; global points order is
        // bob 70, dan 60, ann 50, cid 30.
        score(ann, "points", 50);
        score(ann, "points", 40);
        score(bob, "points", 70);
        score(cid, "points", 30);
        score(dan, "points", 60);
        score(ann, "speed", 20);
        score(ann, "speed", 25);
        score(bob, "speed", 30);

        Leaderboard board = new Leaderboard(ann);
        // Range 1 to 5 on a two-member board returns just those two, and on the reversed board
        // ann's 20 ranks above bob's 30.
        assertEquals(StatusCodes.SUCCESS, board.getMembsGivenRange("speed", 1, 5).sync());
        assertEquals(list("ann.lee 1 20", "bob.ray 2 30"), members(board));
        assertEquals(StatusCodes.SUCCESS, board.getMembsGivenRange("points", 2, 3).sync());
        assertEquals(list("dan 2 60", "ann.lee 3 50"), members(board));
        // Without a board name the call reuses points from the previous call; radius 1 around
        // ann's rank 3 gives ranks 2 to 4.
        assertEquals(StatusCodes.SUCCESS, board.getMembsCenteredOnUser(1).sync());
        assertEquals(list("dan 2 60", "ann.lee 3 50", "cid.moe 4 30"), members(board));
        // Friend ranks are renumbered within the friend subset: bob 1 and ann 2, not their global
        // 1 and 3, so range 1 to 1 keeps only bob.
        assertEquals(StatusCodes.SUCCESS, board.getFriendsGivenRange(1, 1).sync());
        assertEquals(list("bob.ray 1 70"), members(board));
        assertEquals(StatusCodes.SUCCESS, board.getFriendsCenteredOnUser(0).sync());
        assertEquals(list("ann.lee 2 50"), members(board));
        // Ann's Facebook subset is ann 50 and cid 30, ranked 1 and 2, so range 2 to 2 yields cid.
        assertEquals(StatusCodes.SUCCESS, board.getFBFriendsGivenRange(2, 2, "fb-token-ann").sync());
        assertEquals(list("cid.moe 2 30"), members(board));
        assertEquals(StatusCodes.SUCCESS, board.getFBFriendsCenteredOnUser(0, "fb-token-ann").sync());
        assertEquals(list("ann.lee 1 50"), members(board));
        assertEquals(StatusCodes.SUCCESS, board.getFBFriends("fb-token-ann").sync());
        assertEquals(list("ann.lee 1 50", "cid.moe 2 30"), members(board));
        // Opponents are the users ann shares a match with, here dan, plus ann herself.
        assertEquals(StatusCodes.SUCCESS, board.getOpponents().sync());
        assertEquals(list("dan 1 60", "ann.lee 2 50"), members(board));
        assertEquals(StatusCodes.SUCCESS, board.getFriends().sync());
        assertEquals(list("bob.ray 1 70", "ann.lee 2 50"), members(board));
        // Only the third entry is pinned: ann at her global rank 3.
        assertEquals(StatusCodes.SUCCESS, board.getUserRank().sync());
        assertEquals("ann.lee 3 50", members(board).get(2));
        assertEquals(StatusCodes.SUCCESS, board.getFriends("speed").sync());
        assertEquals(list("ann.lee 1 20", "bob.ray 2 30"), members(board));

        // The members' friend lookups read the lists the user loaded.
        assertEquals(StatusCodes.SUCCESS, ann.getUser().getFriends().getInvitedFriends().sync());
        assertEquals(StatusCodes.SUCCESS, ann.getUser().getFacebookFriends().get("fb-token-ann").sync());
        // Members are ann then bob from the speed friends list, so index 1 is bob, found in ann's
        // loaded friends, while ann is no friend of her own.
        assertTrue(board.getMembers().get(1).isFriend());
        assertEquals("bob.ray", board.getMembers().get(1).getFriend().getName());
        assertFalse(board.getMembers().get(0).isFriend());
        assertNull(board.getMembers().get(0).getFriend());
        // Bob never connected Facebook, so he has no Facebook entry even after ann's Facebook
        // friends were loaded.
        assertFalse(board.getMembers().get(1).isFriendFacebook());
        // Reloading points through Facebook puts cid at index 1, whom ann's loaded Facebook list
        // matches.
        assertEquals(StatusCodes.SUCCESS, board.getFBFriends("points", "fb-token-ann").sync());
        assertTrue(board.getMembers().get(1).isFriendFacebook());
        assertEquals("fb3", board.getMembers().get(1).getFriendFacebook().getFacebookId());
        assertNull(board.getMembers().get(0).getFriendFacebook());
    }

    @Test
    public void leaderboardFailuresKeepTheMembers() {
        LorbetoApp ann = signedUp("ann.lee");
        score(ann, "points", 5);
        Leaderboard board = new Leaderboard(ann);
        assertEquals(StatusCodes.SUCCESS, board.getMembsGivenRange("points", 1, 10).sync());
        // From here on the board name is nope: the name-less overloads reuse the last name even
        // after that call failed, so the next two fail the same way.
        assertEquals(StatusCodes.LEADERBOARD_BAD_NAME, board.getMembsGivenRange("nope", 1, 10).sync());
        assertEquals(StatusCodes.LEADERBOARD_BAD_NAME, board.setUserScore(3).sync());
        assertEquals(StatusCodes.LEADERBOARD_BAD_NAME, board.getUserRank().sync());
        // Speed exists, but ann never scored on it.
        assertEquals(StatusCodes.LEADERBOARD_MISSING_SCORE, board.getUserRank("speed").sync());
        // No failure cleared or replaced the list from the first, successful load.
        assertEquals(list("ann.lee 1 5"), members(board));
    }

    @Test
    public void matchesPassTheTurnWithMovesNudgesAndChat() {
        LorbetoApp bob = signedUp("bob");
        // With no other user signed up there is no one to pair bob with, and nothing is added to
        // his map.
        assertEquals(StatusCodes.MATCH_USER_NOT_FOUND, bob.getUser().getOpenedMatches().createRandomMatch().sync());
        assertTrue(bob.getUser().getOpenedMatches().isEmpty());
        LorbetoApp ann = signedUp("ann");
        String annId = ann.getUser().getId();
        String bobId = bob.getUser().getId();
        assertEquals(StatusCodes.SUCCESS, ann.getUser().getOpenedMatches().createNewMatch("bob").sync());
        OpenMatch created = ann.getUser().getOpenedMatches().values().iterator().next();
        assertEquals("bob", created.getOpponentUsername());
        assertEquals(bobId, created.getOpponentId());
        // The creator moves first.
        assertEquals(annId, created.getTurn());
        assertEquals("1.0", created.getAppVersion());
        assertFalse(created.getRandomMatch());

        OpenMatch bobs = open(bob);
        assertEquals(created.getMatchId(), bobs.getMatchId());
        assertEquals("ann", bobs.getOpponentUsername());
        assertFalse(bobs.getAccepted());
        assertEquals(StatusCodes.SUCCESS, bobs.accept().sync());
        // Ann holds the turn, so she can't nudge; bob, who waits, can, once until the turn
        // changes.
        assertEquals(StatusCodes.MATCH_NUDGE_SELF, open(ann).sendNudge().sync());
        assertEquals(StatusCodes.SUCCESS, bobs.sendNudge().sync());
        assertEquals(StatusCodes.MATCH_ALREADY_NUDGED, bobs.sendNudge().sync());
        // Accepting doesn't pass the turn; it is still ann's.
        assertEquals(StatusCodes.MATCH_WRONG_TURN, bobs.sendMove(1, "b1", null, null, false, null).sync());

        OpenMatch anns = open(ann);
        assertTrue(anns.getAccepted());
        assertTrue(anns.getNudged());
        assertEquals(1, ann.getUser().getOpenedMatches().getMyTurn().size());
        assertEquals(0, ann.getUser().getOpenedMatches().getTheirTurn().size());
        HashMap<String, Integer> add = new HashMap<String, Integer>();
        add.put("coins", 3);
        HashMap<String, Integer> attack = new HashMap<String, Integer>();
        attack.put("sword", 1);
        // Move numbers must follow in sequence, starting at 1.
        assertEquals(StatusCodes.MATCH_INVALID_MOVE, anns.sendMove(2, "a1", add, attack, false, null).sync());
        assertEquals(StatusCodes.SUCCESS, anns.sendMove(1, "a1", add, attack, false, null).sync());
        HashMap<String, Integer> picked = new HashMap<String, Integer>();
        picked.put("shield", 2);
        // Attaches the picked items to move 1, which bob later sees as that move's selected items.
        assertEquals(StatusCodes.SUCCESS, anns.seletcItems(picked, 1).sync());
        assertEquals(StatusCodes.SUCCESS, anns.getStatus().sync());
        // Re-read from the map after getStatus; the move handed the turn to bob, set the move
        // count to 1 and cleared bob's nudge.
        anns = ann.getUser().getOpenedMatches().get(anns.getMatchId());
        assertEquals(bobId, anns.getTurn());
        assertEquals(1, anns.getMoveNum());
        assertFalse(anns.getNudged());
        assertEquals(1, ann.getUser().getOpenedMatches().getTheirTurn().size());

        bobs = open(bob);
        assertEquals(1, bob.getUser().getOpenedMatches().getMyTurn().size());
        assertEquals(StatusCodes.SUCCESS, bobs.getMoves(1).sync());
        MatchMove move = bobs.getMoves().get(0);
        assertEquals(1, move.getMoveNumber());
        assertEquals("a1", move.getData());
        assertEquals(annId, move.getUserId());
        // Reward items come back as a list of names without the count 3, while attack and selected
        // items keep their counts.
        assertEquals(list("coins"), move.getRewardItems());
        assertEquals(attack, move.getAttackItems());
        assertEquals(picked, move.getSelectedItems());
        assertEquals(StatusCodes.SUCCESS, bobs.sendMove(2, "b2", null, null, false, null).sync());
        // After getMoves(2) the list holds both moves in order.
        assertEquals(StatusCodes.SUCCESS, bobs.getMoves(2).sync());
        assertEquals(2, bobs.getMoves().size());
        assertEquals("b2", bobs.getMoves().get(1).getData());
        // Null item maps on send come back as empty maps, not null.
        assertTrue(bobs.getMoves().get(1).getAttackItems().isEmpty());
        assertTrue(bobs.getMoves().get(1).getSelectedItems().isEmpty());

        assertEquals(StatusCodes.SUCCESS, bobs.sendChatMessage("hello").sync());
        // The sender's own match raises no new-message flag.
        assertFalse(open(bob).getNewMessage());
        anns = open(ann);
        assertTrue(anns.getNewMessage());
        assertEquals(StatusCodes.SUCCESS, anns.getChatMessages().sync());
        assertEquals(1, anns.chatMessages.size());
        assertEquals(bobId, anns.chatMessages.get(0).getUserId());
        assertEquals("hello", anns.chatMessages.get(0).getMessage());
        // The fetched message is still marked unread, yet fetching clears ann's new-message flag
        // on the next reload.
        assertFalse(anns.chatMessages.get(0).getRead());
        assertFalse(open(ann).getNewMessage());
    }

    @Test
    public void matchesEndByResignRejectOrClose() {
        LorbetoApp bob = signedUp("bob");
        LorbetoApp ann = signedUp("ann");
        String annId = ann.getUser().getId();
        String bobId = bob.getUser().getId();
        OpenMatchMap anns = ann.getUser().getOpenedMatches();
        OpenMatchMap bobs = bob.getUser().getOpenedMatches();
        // Matching with oneself or with an unknown name fails without adding a match.
        assertEquals(StatusCodes.MATCH_SELF, anns.createNewMatch("ann").sync());
        assertEquals(StatusCodes.MATCH_USER_NOT_FOUND, anns.createNewMatch("nobody").sync());
        assertTrue(anns.isEmpty());
        // Bob is the only other user, so the random match pairs ann with him.
        assertEquals(StatusCodes.SUCCESS, anns.createRandomMatch().sync());
        assertEquals(StatusCodes.SUCCESS, anns.createNewMatch("bob").sync());
        assertEquals(StatusCodes.SUCCESS, bobs.createNewMatch("ann").sync());
        assertEquals(StatusCodes.SUCCESS, anns.get().sync());
        assertEquals(3, anns.size());
        // Ann created two of the three and creators move first, so two are her turn.
        assertEquals(2, anns.getMyTurn().size());
        // A failed reload keeps the matches already listed.
        ann.setDashboardVersion(1);
        assertEquals(StatusCodes.APP_DASHBOARD_VERSION_INVALID, anns.get().sync());
        assertEquals(3, anns.size());
        assertEquals(StatusCodes.SUCCESS, bobs.get().sync());
        OpenMatch random = null;
        OpenMatch annsNormal = null;
        OpenMatch bobsOwn = null;
        // The random flag is checked first because the random match also has ann to move; of the
        // rest, ann's turn marks the one she created.
        for (OpenMatch match : bobs.values()) {
            if (match.getRandomMatch()) {
                random = match;
            } else if (match.getTurn().equals(annId)) {
                annsNormal = match;
            } else {
                bobsOwn = match;
            }
        }
        assertEquals("ann", random.getOpponentUsername());

        assertEquals(StatusCodes.SUCCESS, anns.get(random.getMatchId()).resign().sync());
        // Ann's resign already ended the match, so bob can't close it, and bob's held object shows
        // no resigner until getStatus refreshes the map entry.
        assertEquals(StatusCodes.MATCH_CLOSED, random.close().sync());
        assertNull(random.getResignedId());
        assertEquals(StatusCodes.SUCCESS, random.getStatus().sync());
        assertEquals(annId, bobs.get(random.getMatchId()).getResignedId());
        assertEquals(StatusCodes.SUCCESS, anns.get(random.getMatchId()).getStatus().sync());
        assertEquals(annId, anns.get(random.getMatchId()).getResignedId());
        // Resigning passes the turn to bob.
        assertEquals(bobId, anns.get(random.getMatchId()).getTurn());
        // Bob rejects the match ann invited him to and closes the one he created.
        assertEquals(StatusCodes.SUCCESS, annsNormal.reject().sync());
        assertEquals(StatusCodes.SUCCESS, bobsOwn.close().sync());

        assertEquals(StatusCodes.SUCCESS, anns.get().sync());
        // All three have ended, so none stays in ann's open list.
        assertEquals(0, anns.size());
        assertEquals(StatusCodes.SUCCESS, new ActionMatchGetClosed(ann).sync());
        ClosedMatchMap closed = ann.getUser().getClosedMatches();
        assertEquals(3, closed.size());
        assertTrue(closed.get(random.getMatchId()).getResigned());
        assertTrue(closed.get(annsNormal.getMatchId()).getRejected());
        // A plain close sets only the closed flag.
        assertFalse(closed.get(bobsOwn.getMatchId()).getRejected());
        assertFalse(closed.get(bobsOwn.getMatchId()).getResigned());
        assertTrue(closed.get(bobsOwn.getMatchId()).getClosed());
        ann.setDashboardVersion(1);
        assertEquals(StatusCodes.APP_DASHBOARD_VERSION_INVALID, new ActionMatchGetClosed(ann).sync());
        // The failed load keeps the closed matches already listed.
        assertEquals(3, closed.size());
    }
}
