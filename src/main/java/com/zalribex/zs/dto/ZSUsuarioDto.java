package com.zalribex.zs.dto;

/**
 * The signed-in user as the base library sees it.
 */
public interface ZSUsuarioDto {
    String getIdentificador();
    String getLoginToken();
    String getNotificationToken();
}
