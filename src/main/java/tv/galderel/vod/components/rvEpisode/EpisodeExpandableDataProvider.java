package tv.galderel.vod.components.rvEpisode;

import tv.galderel.vod.data.models.api.Asset;

/** The episodes of a season as expandable groups, each with one child: its details. */
public class EpisodeExpandableDataProvider {

    private final Asset episodesAsset;

    /** episodesAsset.childs holds the episodes. */
    public EpisodeExpandableDataProvider(Asset episodesAsset) {
        this.episodesAsset = episodesAsset;
    }

    public int getGroupCount() {
        return episodesAsset.childs.size();
    }

    public Asset getGroupItem(int groupPosition) {
        return episodesAsset.childs.get(groupPosition);
    }
}
