// Character lookup for the jyutping page (features/jyutping/JyutpingService.kt): every reading
// to-jyutping knows for each character, in the order it ranks them for this text, with a short
// meaning where stubs/data/jyutping_meanings.json has one. Open to guests, like the page.
'use strict';

const ToJyutping = require('to-jyutping');

module.exports = (router, ctx) => {
  const meanings = ctx.seed.jyutping_meanings || {};

  // GET /api/dictionary/getListByCharacter?characters=行好 -> {list: [{character, list: [{pinyin, meaning}]}]}
  router.get('/api/dictionary/getListByCharacter', 'guest', ({ query }) => {
    const characters = String(query.characters || '').trim();
    if (!characters) ctx.fail(400, 'characters is required');
    if ([...characters].length > 10) ctx.fail(400, 'at most 10 characters');
    const list = ToJyutping.getJyutpingCandidates(characters)
      .filter(([character]) => character.trim())
      .map(([character, readings]) => ({
        character,
        list: readings.map((pinyin) => ({ pinyin, meaning: (meanings[character] || {})[pinyin] || '' })),
      }));
    return { list };
  });
};
