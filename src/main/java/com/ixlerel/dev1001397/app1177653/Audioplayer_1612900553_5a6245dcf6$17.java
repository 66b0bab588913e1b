package com.ixlerel.dev1001397.app1177653;

/**
 * When the tags are read, this closes dialog 3, fills the info fields and then shows dialog 2.
 */
final class Audioplayer_1612900553_5a6245dcf6$17 implements TrackTagsCallback {
    final Audioplayer_1612900553_5a6245dcf6 player;
    final AudioItem item;

    Audioplayer_1612900553_5a6245dcf6$17(Audioplayer_1612900553_5a6245dcf6 audioplayer_1612900553_5a6245dcf6, AudioItem audioItem) {
        this.player = audioplayer_1612900553_5a6245dcf6;
        this.item = audioItem;
    }

    @Override
    public final void onTagsRead(TrackTags info) {
        this.player.removeDialog(3);
        Audioplayer_1612900553_5a6245dcf6.access$4500(this.player);
        this.player.infoLocation = this.item.location;
        // A null result blanks the title, artist and album instead of leaving the previous track's
        // values.
        if (info != null) {
            this.player.infoTitle = info.title;
            this.player.infoArtist = info.artist;
            this.player.infoAlbum = info.album;
        } else {
            this.player.infoTitle = "";
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
        }
        // The comment is always cleared, and the description always comes from the item, not the
        // tags.
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;
        Audioplayer_1612900553_5a6245dcf6.access$4300(this.player);
        this.player.infoDialogRequested = true;
        Audioplayer_1612900553_5a6245dcf6.access$4700(this.player);
        this.player.showDialog(2);
    }
}
