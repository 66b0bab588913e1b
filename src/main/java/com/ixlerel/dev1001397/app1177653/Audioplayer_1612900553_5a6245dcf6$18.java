package com.ixlerel.dev1001397.app1177653;

/**
 * This fallback shows the info dialog without tags. Title, artist, album and comment are blank,
 * and only the location and description come from the item.
 */
final class Audioplayer_1612900553_5a6245dcf6$18 implements Runnable {
    final Audioplayer_1612900553_5a6245dcf6 player;
    final AudioItem item;

    Audioplayer_1612900553_5a6245dcf6$18(Audioplayer_1612900553_5a6245dcf6 audioplayer_1612900553_5a6245dcf6, AudioItem audioItem) {
        this.player = audioplayer_1612900553_5a6245dcf6;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1612900553_5a6245dcf6.access$4500(this.player);
        Audioplayer_1612900553_5a6245dcf6.access$4700(this.player);
        this.player.infoLocation = this.item.location;
        this.player.infoTitle = "";
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;
        Audioplayer_1612900553_5a6245dcf6.access$4300(this.player);
        this.player.infoDialogRequested = true;
        this.player.showDialog(2);
    }
}
