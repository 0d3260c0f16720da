// The signed-in user's own record: /api/mpusers/*. Users live in ctx.users (seed: stubs/data/users.json),
// logins add to it. Profile routes extend this file.
'use strict';

function publicUser(user) {
  const { token, ...fields } = user;
  return { checkinDays: 0, days: user.checkinDays || 0, isDelete: false, ...fields };
}

module.exports = (router, ctx) => {
  router.get('/api/mpusers/getUser', 'user', ({ user }) => publicUser(user));
};
module.exports.publicUser = publicUser;
