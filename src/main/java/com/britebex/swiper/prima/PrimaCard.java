package com.britebex.swiper.prima;

import com.britebex.models.SwipedCard;

/**
 * A card read by the Prima M reader; its track data is the reader's datacs XML.
 */
public class PrimaCard extends SwipedCard {
}
