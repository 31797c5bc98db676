package com.zalribex.ismygym.interfaces;

import com.zalribex.ismygym.dto.UsuarioDto;

/**
 * Tap on a member of a challenge ranking.
 */
public interface ChallengeUserRankEvent {
    void onUserClicked(UsuarioDto user);
}
