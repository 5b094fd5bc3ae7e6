package com.britebex.models;

/**
 * A means of payment handed to the client by a swiper ({@link com.britebex.swiper.BritebexSwiper.Callbacks#onCardData}).
 */
public interface Tender {
}
